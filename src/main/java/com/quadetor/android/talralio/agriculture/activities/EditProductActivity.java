/*
 * Lets the user add a new product or edit one passed in. Type, grade and measuring unit are picked
 * from three spinners filled from the server, and the unit ratio and buy and sell prices are typed
 * in. The type field picks the mode: add starts from an empty Vegetables and takes each list's
 * first entry as the default, while edit preselects the entries that match the passed product.
 * Spinner listeners write each choice into mProductInfo and mUnit, and setupUnitView copies mUnit
 * into the text fields. Saving copies the fields back into mUnit, attaches it to the product,
 * posts the product JSON and closes the screen on success.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.EnumInfo;
import com.quadetor.android.talralio.agriculture.bean.Unit;
import com.quadetor.android.talralio.agriculture.bean.Vegetables;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.httptask.GetDropSelectTask;
import com.quadetor.android.talralio.agriculture.httptask.GetProductUnitTask;
import com.quadetor.android.talralio.agriculture.requestpara.EditProductInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;
import com.quadetor.android.talralio.agriculture.view.ClearEditText;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 新增产品，编辑
 */
public class EditProductActivity extends BaseActivity {

	private int type;// 0 新增；1编辑

	private ClearEditText productNam, unitRat, buyAverPric, buyMaxPric,
			salMinPric, salAverPric;
	private ClearEditText baseUnit;
	private Spinner productTyp, productLev, measUnit;
	private Button operBtn;
	/**
	 * Fields that must be non-empty before saving: name, unit ratio, top buy price and average buy
	 * price. The base unit and the two selling prices are not checked.
	 */
	private ClearEditText[] items = new ClearEditText[4];
	private Vegetables mProductInfo;
	/**
	 * Each flag is true until its spinner delivers its first selection event; its listener skips
	 * that event and then clears the flag.
	 */
	private boolean isTypStart = true;
	private boolean isLevStart = true;
	private boolean isUnitStart = true;
	private ArrayList<EnumInfo> productTypEnumInfos;
	private ArrayList<Unit> mUnits = new ArrayList<Unit>();
	/**
	 * Unit being edited. It is replaced when the user picks another unit, read by setupUnitView
	 * and filled from the fields on save, so it must be set before either of those runs.
	 */
	Unit mUnit;
	private ArrayList<EnumInfo> productLevEnumInfos, productUnitEnumInfos;

	@Override
	protected void initData() {
		// Defaults to -1 when the extra is absent. findViews and initActionBar branch on this
		// value, so it must be set before they run.
		type = getIntent().getIntExtra("type", -1);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_edit_product);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void findViews() {
		super.findViews();
		productNam = (ClearEditText) findViewById(R.id.productNam);
		productTyp = (Spinner) findViewById(R.id.productTyp);
		productLev = (Spinner) findViewById(R.id.productLev);
		measUnit = (Spinner) findViewById(R.id.measUnit);
		unitRat = (ClearEditText) findViewById(R.id.unitRat);
		baseUnit = (ClearEditText) findViewById(R.id.baseunit);
		buyMaxPric = (ClearEditText) findViewById(R.id.buyMaxPric);
		buyAverPric = (ClearEditText) findViewById(R.id.buyAverPric);
		salMinPric = (ClearEditText) findViewById(R.id.salMinPric);
		salAverPric = (ClearEditText) findViewById(R.id.salAverPric);
		operBtn = (Button) findViewById(R.id.addBtn);
		operBtn.setOnClickListener(this);
		items[0] = productNam;
		items[1] = unitRat;
		items[2] = buyMaxPric;
		items[3] = buyAverPric;
		// 新增
		if (type == 0) {
			// Starts empty; its type and grade get default values only when those lists arrive.
			mProductInfo = new Vegetables();
			operBtn.setText("添加");
		} else {
			// Edit mode needs the product under "data"; its unit supplies the field values shown
			// at once, before any list has loaded.
			mProductInfo = (Vegetables) getIntent().getSerializableExtra("data");
			mUnit = mProductInfo.getUnit();
			operBtn.setText("保存");
			productNam.setText(mProductInfo.getName());
			setupUnitView();
		}

	}

	@Override
	protected void startNetworkTask() {
		getDropDownData();
	}

	@Override
	public void handleDataSet() {

	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		if (type == 0) {
			setActionBarLayout("添加", true);
		} else {
			setActionBarLayout("编辑", true);
		}
	}

	private void getDropDownData() {
		// Both modes start the same three list requests; the add/edit handling happens inside each
		// success callback.
		if (type == 0) {
			getProductTyp();
			getProductUnit();
			getProductLev();
		} else {
			getProductTyp();
			getProductUnit();
			getProductLev();
		}
	}

	/**
	 * 根据不同的条件获取产品的类型
	 */
	private void getProductTyp() {
		GetDropSelectTask dropSelectTask = new GetDropSelectTask(this, productTyp, new GetDropSelectTask.OnSuccess() {
			@Override
			public void onSuccess(final ArrayList<EnumInfo> result) {
				productTypEnumInfos = result;
				// In add mode the spinner shows entry 0 but the listener ignores that first event,
				// so the default is written here instead.
				if (type == 1) {
					for (int i = 0; i < result.size(); i++) {
						// The saved type is compared with each entry's enum value. When no saved
						// type exists nothing is selected here, and when several entries match,
						// the last one wins.
						if (mProductInfo.getProductTyp() != null && mProductInfo.getProductTyp().equals(result.get(i).getEnumVal()))
							productTyp.setSelection(i);
					}
				} else
					mProductInfo.setProductTyp(productTypEnumInfos.get(0).getEnumVal());
			}
		}, "PRODUCT_TYP");

		dropSelectTask.setOnItemClicklistener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first selection event, fired when the adapter is attached, is ignored so it
				// cannot overwrite the product's saved type. The level spinner has its own flag.
				if (!isTypStart) {
					// The position is used as an index into productTypEnumInfos.
					mProductInfo.setProductTyp(productTypEnumInfos.get(position).getEnumVal());
				}
				isTypStart = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		dropSelectTask.execute();
	}

	/**
	 * 获取计量单位
	 */
	private void getProductUnit() {
		JsonBuilder jsonBuilder = new GetProductUnitTask.GetProductUnitJsonBuilder();
		// Requests all units, passing empty loading and failure messages.
		GetProductUnitTask getProductUnitTask = new GetProductUnitTask(this, "", "", measUnit, new GetProductUnitTask.OnGetUnitSuccess() {
			@Override
			public void onSuccess(final ArrayList<Unit> result) {
				mUnits = result;
				// Add mode: the first unit becomes the default and fills the fields directly,
				// because the listener below skips the spinner's first event.
				if (type == 0) {
					mUnit = result.get(0);
					setupUnitView();
				} else {
					// Edit mode matches units by name and only moves the spinner; the fields keep
					// the passed unit's values. If two units share a name, the later one is
					// selected.
					for (int i = 0; i < result.size(); i++) {
						Unit bean = result.get(i);
						if (bean.getUnitName().equals(mUnit.getUnitName())) {
							measUnit.setSelection(i);
						}
					}
				}
			}
		});

		AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Skipping the first event keeps the passed unit's values in the fields in edit
				// mode. Each later pick swaps mUnit for the chosen server unit and overwrites all
				// six fields; for example, picking position 2 loads the prices of mUnits.get(2).
				if (isUnitStart) {
					isUnitStart = false;
				} else {
					mUnit = mUnits.get(position);
					setupUnitView();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		getProductUnitTask.setCallback(onItemSelectedListener);
		getProductUnitTask.execute(jsonBuilder);
	}

	private void setupUnitView() {
		// All six fields are overwritten from mUnit. The four prices pass through
		// NumberUtil.format2; the ratio and base unit name are set as they are.
		unitRat.setText(mUnit.getUnitRat());
		baseUnit.setText(mUnit.getBaseUnitName());
		buyMaxPric.setText(NumberUtil.format2(mUnit.getBuyMaxPric()));
		buyAverPric.setText(NumberUtil.format2(mUnit.getBuyAverPric()));
		salMinPric.setText(NumberUtil.format2(mUnit.getSalMinPric()));
		salAverPric.setText(NumberUtil.format2(mUnit.getSalAverPric()));
	}

	/**
	 * 获取产品等级
	 */
	private void getProductLev() {
		GetDropSelectTask task = new GetDropSelectTask(this, productLev, new GetDropSelectTask.OnSuccess() {

			@Override
			public void onSuccess(ArrayList<EnumInfo> result) {
				productLevEnumInfos = result;
				if (type == 1) {
					for (int i = 0; i < result.size(); i++) {
						if (mProductInfo.getProductLev() != null && mProductInfo.getProductLev().equals(result.get(i).getEnumVal()))
							productLev.setSelection(i);
					}
				} else
					mProductInfo.setProductLev(productLevEnumInfos.get(0).getEnumVal());
			}
		}, "PRODUCT_LEV");
		task.setOnItemClicklistener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Skips the level spinner's own initial event, as the type spinner skips its own.
				if (!isLevStart) {
					mProductInfo.setProductLev(productLevEnumInfos.get(position).getEnumVal());
				}
				isLevStart = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// Stops at the first empty required field and shows one dialog. A field holding only
		// spaces does not count as empty under this test.
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText().toString().equals("")) {
				new AlertDialog.Builder(this).setMessage("请补全产品信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				return;
			}
		}

		// 去除掉名字后面的简称
		String productName = productNam.getText().toString();
		// Cuts at the first "(" whenever both brackets appear anywhere in the name. For example,
		// "Tomato(TM)" becomes "Tomato", and "Pea (x)" becomes "Pea " with the space kept.
		if (productName.contains("(") && productName.contains(")")) {
			int index = productName.indexOf("(");
			productName = productName.substring(0, index);
		}
		mProductInfo.setName(productName);
		// These writes change the shared mUnit in place before it is attached to the product, so
		// the request carries the typed values rather than the server's.
		mUnit.setUnitRat(unitRat.getText().toString());
		mUnit.setBuyAverPric(NumberUtil.format2(buyAverPric.getText().toString()));
		mUnit.setBuyMaxPric(NumberUtil.format2(buyMaxPric.getText().toString()));
		mUnit.setSalAverPric(NumberUtil.format2(salAverPric.getText().toString()));
		mUnit.setSalMinPric(NumberUtil.format2(salMinPric.getText().toString()));
        mProductInfo.setUnit(mUnit);

		// Built only after every field has been copied, so the JSON holds the final values.
		JsonBuilder jsonBuilder = new EditProductInfoJsonBuilder(mProductInfo);

		EditProductTask editProductTask = new EditProductTask(this, "操作中", "操作失败");
		editProductTask.execute(jsonBuilder);
	}

	class EditProductTask extends LoadingTask<JsonBuilder, String> {

		public EditProductTask(Activity activity, String loadingMsg,
                               String failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected String doInBackground(JsonBuilder... params) {
			// Any caught exception is printed, and null is returned as the result.
			String result = null;
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void doStuffWithResult(String result) {
            MyJsonObject jsonObject = new MyJsonObject(result,EditProductActivity.this);
            // On success a toast appears and finish() follows 1000 ms later. On failure the screen
            // stays open with the entered values.
            if(jsonObject.isSuccess()){
                ToastLong("产品保存成功");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditProductActivity.this.finish();
                    }
                }, 1000);
            }else{
                ToastLong("产品保存失败");
            }
		}
	}
}
