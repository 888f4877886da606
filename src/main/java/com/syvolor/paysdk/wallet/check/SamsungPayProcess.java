/*
 * Runs one in-app payment through the library helper held in iapHelper, and ends every branch with
 * finishStep, whose flag marks an error. On the init path, start goes straight to
 * queryOwnedProducts. On the purchase path it first loads product details for ext2, then calls
 * createPayOrder, and the returned JSON updates payInfo before the owned check runs. If a matching
 * item is already owned, it is checked and delivered; otherwise the pay flow starts, and a
 * confirmed purchase is stored locally and then checked. PurchaseCallback then either consumes the
 * purchase or deletes the local record. payInfo and iapHelper are shared and changed by every
 * callback.
 */
package com.syvolor.paysdk.wallet.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.util.StringUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.wallet.BasePayCallback;
import com.syvolor.paysdk.wallet.BasePayInfo;
import com.syvolor.paysdk.wallet.SamsungPayWallet;
import com.syvolor.paysdk.wallet.payinfo.SamsungPayInfo;
import com.syvolor.paysdk.wallet.records.CommonRecordStore;

import org.json.JSONObject;

import java.util.ArrayList;

public final class SamsungPayProcess extends PayProcess<SamsungPayInfo> {
  /**
   * When true, PurchaseCallback goes on to consume the purchase or delete the record even if the
   * order check reports failure.
   */
  boolean ignoreCheckFailure = false;
  /**
   * Assigned only in start, after payInfo passes its null check; every later request in this class
   * and release use it.
   */
  com.samsung.android.sdk.iap.lib.b.d iapHelper;

  public SamsungPayProcess(Context context, ProgressListener listener, SamsungPayInfo info, boolean scorePaySdk, boolean ignoreCheckFailure) {
    super(context, listener, info, scorePaySdk);
    this.ignoreCheckFailure = ignoreCheckFailure;
  }

  @Override
  public final void start(final Activity activity) {
    // A null payInfo ends the process as an error before iapHelper is created, because every later
    // step reads payInfo.
    if (null == payInfo) {
      finishStep(activity, true, "onActivityCreate", "PayInfoNull");
      return;
    }
    // Each tracking call is wrapped so that an exception only reaches logError and never breaks
    // the payment path; the same pattern repeats throughout.
    try {
      TrackingHelper.logMarkWithValue(activity, "pylt", "SA-onPaymentImplCreate",
          "CporderId:" + payInfo.getGooglePayOrderId2() + buildLogSuffix());
    } catch (Exception ex) {
      logError(activity, ex);
    }

    iapHelper = com.samsung.android.sdk.iap.lib.b.d.a(activity.getApplicationContext());
    // The helper gets SamsungPayWallet.mode before any request is sent through it.
    iapHelper.a(SamsungPayWallet.mode);
    // The init path skips product details and order creation. Its owned check can only deliver an
    // existing item or delete the record and finish.
    if (isFromInit()) {
      queryOwnedProducts(activity);
    } else {
      iapHelper.a(payInfo.getExt2(), new ProductDetailsCallback(activity), new ProductDetailsErrorCallback(activity));
    }
  }

  /**
   * Shared by the init and purchase paths. ownedListener either delivers a matching owned item,
   * finishes, or starts the pay flow; err always ends the process as an error.
   */
  protected final void queryOwnedProducts(final Activity activity) {
    com.samsung.android.sdk.iap.lib.c.b ownedListener = new com.samsung.android.sdk.iap.lib.c.b() {
      @Override
      public void a(com.samsung.android.sdk.iap.lib.e.c errorVo, ArrayList<com.samsung.android.sdk.iap.lib.e.d> arrayList) {
        // Only a non-null errorVo whose a() returns 0 counts as success; a null errorVo falls to
        // the else branch with the message "errorVoNull".
        if ((errorVo != null) && (errorVo.a() == 0)) {
          try {
            TrackingHelper.logMarkWithValue(activity, "pylt", "SA-onGetOwnedProducts",
                "CporderId:" + payInfo.getGooglePayOrderId2() + buildLogSuffix());
          } catch (Exception ex) {
            logError(activity, ex);
          }
          if (null != arrayList) {
            for (int i = 0; i < arrayList.size(); i++) {
              arrayList.get(i).e();
              com.samsung.android.sdk.iap.lib.e.d item = arrayList.get(i);
              // The first entry whose a() equals ext2 wins, and the return that follows keeps the
              // pay flow from starting.
              if (item.a().equals(payInfo.getExt2())) {
                // 已拥有该商品：直接校验并发货
                PurchaseCallback callback = new PurchaseCallback(activity, item, item.g());
                if (item != null) {
                  // Copies the owned entry's values into the shared payInfo, so checkAndDeliver
                  // receives them with it.
                  payInfo.setSkuId(item.a());
                  payInfo.setItemPrice(String.valueOf(item.b()));
                  payInfo.setCurrencyCode(item.c());
                  payInfo.setPaymentId(item.f());
                  payInfo.setPurchaseId(item.g());
                  payInfo.setPurchaseDate(item.h());
                  payInfo.setPassThroughParam(item.i());
                }
                checkAndDeliver(activity, payInfo, callback);
                return;
              }
            }
          }
          // No matching entry was found. Init deletes the pending local record and finishes
          // without error; the purchase path starts the pay flow instead.
          if (isFromInit()) {
            CommonRecordStore.delete(activity, payInfo);
            finishStep(activity, false, "", "");
          } else {
            try {
              TrackingHelper.logMarkWithValue(activity, "pylt", "SA-startPayFlow",
                  "CporderId:" + payInfo.getGooglePayOrderId2() + buildLogSuffix());
            } catch (Exception ex) {
              logError(activity, ex);
            }
            // Read once and passed both to the helper and to PayFlowCallback, so the callback can
            // compare the value sent with the one returned.
            String passThroughParam = payInfo.getPassThroughParam();
            iapHelper.a(payInfo.getExt2(), passThroughParam,
                payInfo.isShowSuccessDialog(), new PayFlowCallback(passThroughParam, activity));
          }
        } else {
          String errorMsg = "errorVoNull";
          if (errorVo != null) {
            errorMsg = errorVo.e();
          }
          finishStep(activity, true, "getOwnedListFail", errorMsg);
        }
      }
    };

    com.samsung.android.sdk.iap.lib.c.e err = new com.samsung.android.sdk.iap.lib.c.e() {
      @Override
      public void a(int i) {
        try {
          TrackingHelper.logMarkWithValue(activity, "pylt", "SA-getOwnedListOnSamsungAppError",
              "CporderId:" + payInfo.getGooglePayOrderId2() + " checkResult:" + i + buildLogSuffix());
        } catch (Exception ex) {
          logError(activity, ex);
        }
        finishStep(activity, true, "getOwnedListFail", "onSamsungAppError");
      }
    };

    // The query uses "all"; its outcome comes back through ownedListener or err.
    iapHelper.a("all", ownedListener, err);
  }

  @Override
  public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

  }

  @Override
  public final void resume(Activity activity) {
    try {
      TrackingHelper.logMarkWithValue(activity, "pylt", "SA-onActivityResume-",
          "CporderId:" + payInfo.getGooglePayOrderId2() + "--Step:0" + buildLogSuffix());
    } catch (Exception ex) {
      logError(activity, ex);
    }
  }

  @Override
  public final void release() {
    iapHelper.b();
  }

  /**
   * A failed or empty detail result does not stop the flow. Price stays 0.0 and itemPrice stays
   * null, so createPayOrder(activity, 0.0, null, ...) is still called.
   */
  final class ProductDetailsCallback implements com.samsung.android.sdk.iap.lib.c.c {
    final Activity activity;

    ProductDetailsCallback(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void a(com.samsung.android.sdk.iap.lib.e.c errorVo, ArrayList<com.samsung.android.sdk.iap.lib.e.e> items) {
      String itemPrice = null;
      Double price = new Double(0.0);
      if ((errorVo != null) && (errorVo.a() == 0)) {
        if ((items != null) && (items.size() > 0)) {
          // Only the first returned entry is used for price and itemPrice.
          com.samsung.android.sdk.iap.lib.e.e item = items.get(0);
          itemPrice = item.c();
          price = item.b();
        }
      }

      try {
        TrackingHelper.logMarkWithValue(activity, "pylt", "SA-onGetProductsDetails",
            "CporderId:" + payInfo.getGooglePayOrderId2() + " Succeed:" + ((items != null) && (items.size() > 0)) + buildLogSuffix());
      } catch (Exception ex) {
        logError(activity, ex);
      }

      // The order JSON comes back through ParamsCallback, which continues to the owned check.
      createPayOrder(activity, price, itemPrice, new ParamsCallback());
    }

    /**
     * A null JSON ends the process as an error. Otherwise, server values replace payInfo fields,
     * and each current value is kept when its key is absent.
     */
    final class ParamsCallback implements JsonResultCallback {

      @Override
      public void onResult(JSONObject json) {
        if (null == json) {
          finishStep(activity, true, "getSdkPaymentParams", "paramEmpty");
          return;
        }

        try {
          TrackingHelper.logMarkWithValue(activity, "pylt", "SA-onGetSdkPaymentParams",
              "CporderId:" + payInfo.getGooglePayOrderId2() + buildLogSuffix());
        } catch (Exception ex) {
          logError(activity, ex);
        }

        // skuId and itemId both read "itemId" but fall back differently, to ext2 and to
        // cpOrderId2. For example, JSON without "passThroughParam" leaves the existing value
        // unchanged.
        payInfo.setSkuId(json.optString("itemId", payInfo.getExt2()));
        payInfo.setItemId(json.optString("itemId", payInfo.getCpOrderId2()));
        payInfo.setPassThroughParam(json.optString("passThroughParam", payInfo.getPassThroughParam()));
        payInfo.setShowSuccessDialog(json.optBoolean("showSuccessDialog", payInfo.isShowSuccessDialog()));

        // A blank ext2 stops the process here, because owned matching and the pay flow both depend
        // on it.
        if (StringUtil.isBlank(payInfo.getExt2())) {
          finishStep(activity, true, "getSdkPaymentParams", "itemIdEmpty");
          return;
        }

        queryOwnedProducts(activity);
      }
    }
  }

  /**
   * The numeric code is only logged; the process always ends with "onSamsungAppError".
   */
  final class ProductDetailsErrorCallback implements com.samsung.android.sdk.iap.lib.c.e {
    final Activity activity;

    ProductDetailsErrorCallback(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void a(int i) {
      try {
        TrackingHelper.logMarkWithValue(activity, "pylt", "SA-getProductDetailOnSamsungAppError",
            "CporderId:" + payInfo.getGooglePayOrderId2() + " checkResult:" + i + buildLogSuffix());
      } catch (Exception ex) {
        logError(activity, ex);
      }

      finishStep(activity, true, "getProductsDetailsFail", "onSamsungAppError");
    }
  }

  final class PayFlowCallback implements com.samsung.android.sdk.iap.lib.c.d {
    final String passThroughParam;
    final Activity activity;

    PayFlowCallback(String passThroughParam, Activity activity) {
      this.passThroughParam = passThroughParam;
      this.activity = activity;
    }

    @Override
    public void a(com.samsung.android.sdk.iap.lib.e.c errorVo, com.samsung.android.sdk.iap.lib.e.f purchase) {
      if ((errorVo != null) && (errorVo.a() == 0)) {
        if (purchase == null) {
          finishStep(activity, true, "startPayment", "purchaseVoNull" + errorVo.e());
          return;
        }

        // Delivery goes ahead only when the returned pass-through value equals the one sent, and
        // null on either side counts as a mismatch. For example, sending "abc" and getting "abd"
        // back ends with the mismatch message.
        if ((passThroughParam != null) && (purchase.j() != null) && passThroughParam.equals(purchase.j())) {
          try {
            TrackingHelper.logMarkWithValue(activity, "pylt", "SA-onStartPayFlow",
                "CporderId:" + payInfo.getGooglePayOrderId2() + buildLogSuffix());
          } catch (Exception ex) {
            logError(activity, ex);
          }

          // The local record is written before the check. It is removed only after the consume or
          // delete step succeeds, or by the init path when no owned item matches. A failed insert
          // stops the process with the store's message.
          CommonRecordStore.OperationResult result = CommonRecordStore.insert(activity, payInfo);
          if (result.success) {
            try {
              TrackingHelper.logMarkWithValue(activity, "pylt", "SA-startPayment",
                  "CporderId:" + payInfo.getGooglePayOrderId2() + buildLogSuffix());
            } catch (Exception ex) {
              logError(activity, ex);
            }

            // purchase.g() is passed as the token that ConsumeCallback later matches against.
            PurchaseCallback callback = new PurchaseCallback(activity, purchase, purchase.g());
            if (purchase != null) {
              payInfo.setSkuId(purchase.a());
              payInfo.setItemPrice(String.valueOf(purchase.b()));
              payInfo.setCurrencyCode(purchase.c());
              payInfo.setPaymentId(purchase.f());
              payInfo.setPurchaseId(purchase.g());
              payInfo.setPurchaseDate(purchase.h());
              // Unlike the owned-item path, this path also stores a verify URL from purchase.i().
              payInfo.setVerifyUrl(purchase.i());
              payInfo.setPassThroughParam(purchase.j());
            }
            checkAndDeliver(activity, payInfo, callback);
          } else {
            finishStep(activity, true, "startPaymentInsertRecordLocal",
                result.message);
          }
        } else {
          String msg = "passThroughParam is mismatched get:" + purchase.j() + " origin:" + this.passThroughParam;
          finishStep(activity, true, "startPayment", msg);
        }

      } else {
        String msg = "errorVoNull";
        if (errorVo != null) {
          msg = errorVo.e();
        }
        finishStep(activity, true, "startPayment", msg);

      }
    }
  }

  /**
   * Handles the result of checkAndDeliver through onConsumeResult. It then consumes the purchase
   * through the helper or deletes the record, and ends with finishStep.
   */
  final class PurchaseCallback extends BasePayCallback {
    final Activity activity;
    final com.samsung.android.sdk.iap.lib.e.a purchase;
    final String token;

    PurchaseCallback(Activity activity, com.samsung.android.sdk.iap.lib.e.a purchase, String token) {
      this.activity = activity;
      this.purchase = purchase;
      this.token = token;
    }

    @Override
    public void onConsumeResult(boolean success, BasePayInfo oinfo, String msg) {
      try {
        TrackingHelper.logMarkWithValue(activity, "pylt", "SA-onOrderCheckAndDelivery-" + success,
            "CporderId:" + payInfo.getGooglePayOrderId2() + "--Step:0" + buildLogSuffix());
      } catch (Exception ex) {
        logError(activity, ex);
      }

      // If purchase.d() is true, the token is sent through iapHelper with consume callbacks;
      // otherwise the local record is deleted directly and the delete result decides the error
      // flag.
      if (success || ignoreCheckFailure) {
        if (purchase.d()) {
          iapHelper.a(token, new ConsumeCallback(), new ConsumeErrorCallback());
        } else {
          CommonRecordStore.OperationResult r = CommonRecordStore.delete(activity, payInfo);
          if (!r.success) {
            finishStep(activity, true, "onConsumeFinished-LocalRecordDelete-FAIL", r.message);
          } else {
            finishStep(activity, false, "onConsumeFinished-LocalRecordDelete-SUCCESS", "success");
          }

        }
      } else {
        // msg is appended to "checkOrderFail" without a separator.
        finishStep(activity, true, "OrderCheckAndDelivery",
            "checkOrderFail" + msg);
      }
    }

    final class ConsumeCallback implements com.samsung.android.sdk.iap.lib.c.a {

      @Override
      public void a(com.samsung.android.sdk.iap.lib.e.c errorVo, ArrayList<com.samsung.android.sdk.iap.lib.e.b> consumes) {
        // Success needs an entry whose b() is "0" and whose a() equals token; only then is the
        // record deleted. No match ends with "notfound".
        if ((errorVo != null) && (errorVo.a() == 0)) {
          try {
            if (null != consumes) {
              for (com.samsung.android.sdk.iap.lib.e.b consume : consumes) {
                if ((consume.b().equals("0")) && (consume.a().equals(token))) {
                  CommonRecordStore.OperationResult r = CommonRecordStore.delete(activity, payInfo);
                  if (!r.success) {
                    finishStep(activity, true, "onConsumeFinished-LocalRecordDelete-FAIL", r.message);
                  } else {
                    finishStep(activity, false, "onConsumeFinished-LocalRecordDelete-SUCCESS", "success");
                  }
                  return;
                }
              }
            }
            finishStep(activity, true, "onConsumeFinished-FAIL",
                "notfound");
          } catch (Exception e) {
            finishStep(activity, true, "onConsumeFinished-FAIL",
                e.getMessage());
          }
        } else {
          String msg = "errorVoNull";
          if (errorVo != null) {
            msg = errorVo.e();
          }
          finishStep(activity, true, "onConsumeFinished-FAIL",
                msg);
        }
      }
    }

    final class ConsumeErrorCallback implements com.samsung.android.sdk.iap.lib.c.e {
      @Override
      public void a(int i) {
        // As with the other error callbacks, the code is only logged, and the process ends as a
        // consume failure.
        try {
          TrackingHelper.logMarkWithValue(activity, "pylt", "SA-consumePurchasedItemsOnSamsungAppError",
              "CporderId:" + payInfo.getGooglePayOrderId2() + " checkResult:" + i + buildLogSuffix());
        } catch (Exception ex) {
          logError(activity, ex);
        }

        finishStep(activity, true, "onConsumeFinished-FAIL", "onSamsungAppError");
      }
    }
  }
}
