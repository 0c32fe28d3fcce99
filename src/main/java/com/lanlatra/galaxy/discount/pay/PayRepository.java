/*
 * Fetches order configuration through the shared payment core and defines plain data holders for
 * payment and order information. fetchConfig is the only call that reaches the core, and it passes
 * the caller's callback through unchanged. The nested classes carry public fields and have no
 * behaviour of their own.
 */
package com.lanlatra.galaxy.discount.pay;

import android.content.Context;

import com.lanlatra.galaxy.discount.core.DiscountCore;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.forum.Options;

import java.util.ArrayList;

/**
 * Pay Repository
 */
public class PayRepository implements ConfigApi {
	private Context context;
	private DiscountCore service;

	public PayRepository(Context context) {
		this.context = context;
		// The core comes from the same PayServiceLocator lookup that PayManager and
		// PayIntentService use.
		service = PayServiceLocator.getService(context);
	}

	@Override
	public void fetchConfig(Callbacks.Callback<OrderList> callback) {
		service.fetchConfig(callback);
	}


	public static final class PayStatus {
		public boolean success;
		public int code;
	}

	public static final class QueryResult extends Options.Option {
		public String message;
	}

	public static final class CheckoutParams {
		public String checkoutId;
		public String payChannel;
		public String payType;
		public String paySource;
	}

	/**
	 * Type delivered by fetchConfig, holding a list of OrderDetail entries.
	 */
	public static final class OrderList {
		public ArrayList<OrderDetail> orders;
	}

	public static final class OrderDetail {
		public ApiModels.UserInfo payer;
		public ArrayList<ApiModels.UserInfo> products;
		public String merchant;
		public ArrayList<OrderItem> items;
		public String status;
		public long totalFee;
		public String remark;
		public ArrayList<String> tags;
	}

	/**
	 * One line of an order. Its amount is typed as ApiModels.UserInfo, as the field declaration
	 * states.
	 */
	public static final class OrderItem {
		public String orderId;
		public ApiModels.UserInfo amount;
		public String currency;
		public String title;
		public long createdTime;
	}

	public static final class Receipt {
		public long amount;
		public String receiptNo;
		public String receiptUrl;
		public int count;
	}

	public static final class ErrorCode {
		public int code;
	}

	public static final class EmptyResult {}
}
