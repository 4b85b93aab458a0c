/*
 * Validates form input for phone numbers, passwords, user names and several entry screens. Each
 * EditText checker reads its fields in order and stops at the first failing one. It sets that
 * field's error text and returns false, so only one error shows at a time. True means every check
 * passed. Emptiness is tested on the raw text, so whitespace-only input counts as filled.
 */
package com.quadetor.android.talralio.agriculture.util;

import android.app.Activity;
import android.widget.EditText;

import com.quadetor.android.talralio.agriculture.application.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternChecker {

    public static boolean checkPhoneNumber(String phoneNumerS){
        // matches() requires the whole string to be exactly 11 digits, so a 10-digit number fails.
        Pattern p = Pattern.compile("\\d{11}+");
        Matcher matcher = p.matcher(phoneNumerS);
        return matcher.matches();
    }

    public static boolean checkPassword(String password){
        // Six to twenty non-whitespace characters; "abc 123" fails because of the space.
        Pattern p = Pattern.compile("\\S{6,20}+");
        Matcher matcher = p.matcher(password);
        return matcher.matches();
    }

    public static boolean checkUesrname(String userName){
        // A class of ASCII and full-width punctuation. find() rejects the name if any such
        // character occurs anywhere, and an empty name passes.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(userName);
        return !matcher.find();
    }

    public static boolean checkPassword(Activity context,EditText oldPwdEditText,EditText newPwdEditText,EditText confirmPwdEditText){
        // The stored password is read under USER_PASSWORD with "" as the default. Because empty
        // input is rejected first, no old password can match when none is stored.
        String oldPwd = ((MyApplication) context.getApplication()).getUserInfo().getString(Constants.USER_PASSWORD, "");
        String inputOldPwd = oldPwdEditText.getText().toString();
        String inputNewPwd = newPwdEditText.getText().toString();
        String inputConfirmPwd = confirmPwdEditText.getText().toString();
        if (inputOldPwd.equals("")) {
            oldPwdEditText.setError("当前密码不能为空");
            return false;
        } else if (!inputOldPwd.equals(oldPwd)) {
            oldPwdEditText.setError("当前密码错误");
            return false;
        } else if (inputNewPwd.equals("")) {
            newPwdEditText.setError("新密码不能为空");
            return false;
        } else if (!inputNewPwd.equals(inputConfirmPwd)) {
            confirmPwdEditText.setError("两次输入的密码不一致");
            return false;
        } else if (!PatternChecker.checkPassword(inputNewPwd)) {
            newPwdEditText.setError("密码为6-20位字符");
            return false;
        }
        return true;
    }

    public static boolean checkLogin(EditText userNameText,EditText pwdText){
        String userName = userNameText.getText().toString();
        String passwordString = pwdText.getText().toString();
        if (userName.equals("")){
            userNameText.setError("手机或用户名不能为空");
        }else if (passwordString.equals("")){
            pwdText.setError("密码不能为空");
        }else{
            return true;
        }
        return false;
    }

    public static boolean checkEditInput(EditText userNameText,EditText pnoneEt){
        String userName = userNameText.getText().toString();
        String phoneStr = pnoneEt.getText().toString();
        if (userName.equals("")) {
            userNameText.setError("登录账户不能为空");
        } else if (phoneStr.equals("")) {
            pnoneEt.setError("手机号不能为空");
        } else if (!PatternChecker.checkPhoneNumber(phoneStr)) {
            pnoneEt.setError("请输入正确的手机号");
        }else{
            return true;
        }
        return false;
    }

    public static boolean checkAddCustomer(EditText nameEditText,EditText phoneEditText,EditText addressEditText){
        String name = nameEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        String address = addressEditText.getText().toString();
        if(name.equals("")){
            nameEditText.setError("姓名不能为空");
        }else if(phone.equals("")){
            phoneEditText.setError("电话不能为空");
        }else if(!checkPhoneNumber(phone)){
            phoneEditText.setError("请输入正确的手机号");
        }else if(address.equals("")){
            addressEditText.setError("地址不能空");
        }else{
            return true;
        }
        return false;
    }

    public static boolean checkAddUser(EditText nameEditText,EditText phoneEditText){
        String name = nameEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        if(name.equals("")){
            nameEditText.setError("用户名不能为空");
        }else if(phone.equals("")){
            phoneEditText.setError("联系方式不能为空");
        }else if(!checkPhoneNumber(phone)){
            phoneEditText.setError("请输入正确的手机号");
        }else{
            return true;
        }
        return false;
    }

    public static boolean checkAddBankCard(EditText cardNoEditText,EditText bankEditText,EditText nameEditText){
        String cardNo = cardNoEditText.getText().toString();
        String bank = bankEditText.getText().toString();
        String name = nameEditText.getText().toString();
        // The card number is checked only for being empty, with no format rule.
        if(cardNo.equals("")){
            cardNoEditText.setError("卡号不能为空");
        }else if(bank.equals("")){
            bankEditText.setError("请选择开户行");
        }else if(name.equals("")){
            nameEditText.setError("姓名不能空");
        }else{
            return true;
        }
        return false;
    }

    public static boolean checkBankCard(EditText customerCardNo,EditText myCardNo){
        // Despite the local names, both fields hold card numbers and are checked only for
        // emptiness.
        String userName = customerCardNo.getText().toString();
        String passwordString = myCardNo.getText().toString();
        if (userName.equals("")){
            customerCardNo.setError("客户卡号不能为空");
        }else if (passwordString.equals("")){
            myCardNo.setError("交易卡号不能为空");
        }else{
            return true;
        }
        return false;
    }
}
