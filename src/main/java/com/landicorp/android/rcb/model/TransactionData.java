/*
 * Pairs an int transaction type with a map of values keyed by string, and carries both through a
 * Parcel. writeToParcel writes the type and then the map. CREATOR creates a fresh instance, reads
 * the two values back in that order and assigns the fields directly.
 */
package com.landicorp.android.rcb.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class TransactionData implements Parcelable{
	/**
	 * -1 means no type is set yet, and a new instance has no map until setTransactionData stores
	 * one.
	 */
	private int transactionType = -1;
	private HashMap<String, Object> transactionMap = null;
	
	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * Returns the stored map itself, so any change a caller makes shows up in this object.
	 */
	public HashMap<String, Object> getTransactionMap() {
		return transactionMap;
	}

	public void setTransactionData(HashMap<String, Object> transactionMap) {
		this.transactionMap = transactionMap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(transactionType);
		// Map values must be types that Parcel can write; readHashMap in CREATOR restores them.
		dest.writeMap(transactionMap);
	}
	
	public static final Creator<TransactionData> CREATOR = new Creator<TransactionData>() {
		
		@Override
		public TransactionData[] newArray(int size) {
			return null;
		}
		
		@Override
		public TransactionData createFromParcel(Parcel source) {
			TransactionData transactionData = new TransactionData();
			transactionData.transactionType = source.readInt();
			transactionData.transactionMap = source
	                .readHashMap(HashMap.class.getClassLoader());
			return transactionData;
		}
	};

}
