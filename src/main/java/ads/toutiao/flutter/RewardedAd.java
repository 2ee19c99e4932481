/*
 * Loads one rewarded video for a unit id and later shows it, as a Presentable. load builds an ad
 * slot from the raw option map, gets a fresh loader from the shared SDK manager and stores the
 * loaded ad. show attaches a RewardAdListener and a download listener that ignores progress, then
 * forwards every event to the caller with this object as its source. show must follow a successful
 * load; otherwise it reports fail with not_found.
 */
package ads.toutiao.flutter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import ads.overlay.DisplayUtils;
import ads.overlay.Presentable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class RewardedAd implements Presentable {

  public final String unitId;
  public final Map<?, ?> rawData;
  /**
   * Held only while a load is pending; both the error and the loaded callback clear it.
   */
  public TTAdNative adNative;
  public TTRewardVideoAd rewardVideoAd;
  public final String tag;

  @Override
  public void load(final Activity activity, final Function0<Unit> onReceive, final Function1<Object, Unit> onFailure) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(onReceive, "onReceive");
    Intrinsics.checkNotNullParameter(onFailure, "onFailure");
    AdSlot.Builder slotBuilder = new AdSlot.Builder().setCodeId(this.unitId).setSupportDeepLink(true).setAdCount(1);
    slotBuilder.setRewardName(this.rawData.get("reward_name") instanceof String ? (String) this.rawData.get("reward_name") : null);
    // reward_amount and media_extra are cast directly, so when present they must be an Integer and
    // a String; absent ones become 0 and an empty string.
    Integer rewardAmount = (Integer) this.rawData.get("reward_amount");

    slotBuilder.setRewardAmount(rewardAmount != null ? rewardAmount.intValue() : 0);
    slotBuilder.setUserID(this.rawData.get("user_id") instanceof String ? (String) this.rawData.get("user_id") : "");
    slotBuilder.setOrientation(!(this.rawData.get("orientation") instanceof Integer) ? 1 : (Integer) this.rawData.get("orientation"));
    String mediaExtra = (String) this.rawData.get("media_extra");
    slotBuilder.setMediaExtra(mediaExtra != null ? mediaExtra : "");
    // Express sizing applies unless is_express is exactly false: a missing or non-Boolean value
    // gives null, which is not equal to false, so the branch runs.
    if (!Intrinsics.areEqual(this.rawData.get("is_express") instanceof Boolean ? (Boolean) this.rawData.get("is_express") : null, false)) {
      DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(activity);
      // The express size is the screen size passed through DisplayUtils.px; the image size is
      // fixed at 1080 by 1920.
      slotBuilder.setExpressViewAcceptedSize(DisplayUtils.px(metrics.widthPixels), DisplayUtils.px(metrics.heightPixels)).setImageAcceptedSize(1080, 1920);
    }

    this.adNative = ToutiaoSdkManager.INSTANCE.getAdManager().createAdNative(activity);
    AdSlot adSlot = slotBuilder.build();
    TTAdNative.RewardVideoAdListener listener = new TTAdNative.RewardVideoAdListener() {
      @Override
      public void onError(int code, String message) {
        // The failure argument joins code and message with a space, e.g. code 40018 and message
        // "bad slot" give "40018 bad slot".
        String error = code + " " + message;
        Log.e(RewardedAd.this.tag, "failure: " + error);
        onFailure.invoke(error);
        RewardedAd.this.adNative = null;
      }

      @Override
      public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        // describeType turns the ad type into a label such as "1_playable_video"; Log.e is used
        // even on success.
        Log.e(RewardedAd.this.tag, "loaded type：" + describeType(ad.getRewardVideoAdType()));
        RewardedAd.this.rewardVideoAd = ad;
        RewardedAd.this.adNative = null;
        // The ad is stored before onReceive runs, so a show called from that callback finds it.
        onReceive.invoke();
      }

      @Override
      public void onRewardVideoCached() {
        Log.e(RewardedAd.this.tag, "video cached");
      }

      @Override
      public void onRewardVideoCached(TTRewardVideoAd ad) {
        Log.e(RewardedAd.this.tag, "video cached " + ad);
      }
    };
    this.adNative.loadRewardVideoAd(adSlot, listener);

  }

  /**
   * Prefixes the numeric type to a label: 0, 1 and 2 have names, and any other value, e.g. 7,
   * gives "7_unknown".
   */
  public final String describeType(int type) {
    String description;
    switch(type) {
      case 0:
        description = type + "_normal";
        break;
      case 1:
        description = type + "_playable_video";
        break;
      case 2:
        description = type + "_playable";
        break;
      default:
        description = type + "_unknown";
    }

    return description;
  }

  @Override
  public void show(final Activity activity, final Function3<? super Presentable, ? super String, Object, Unit> onEvent) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(onEvent, "onEvent");
    final TTRewardVideoAd ad = this.rewardVideoAd;
    if (ad != null) {
      RewardAdListener rewardAdListener = new RewardAdListener((Function2) (new Function2() {
        @Override
        public Object invoke(Object action, Object arg) {
          forward((String) action, arg);
          return Unit.INSTANCE;
        }

        public final void forward(String action, Object arg) {
          Intrinsics.checkNotNullParameter(action, "event");
          Log.e(RewardedAd.this.tag, action + ": " + arg);
          onEvent.invoke(RewardedAd.this, action, arg);
        }
      }));
      // The download bar is hidden and download progress goes to a listener that ignores it; the
      // unit id is passed as the third argument alongside the customized-scene constant.
      ad.setShowDownLoadBar(false);
      ad.setRewardAdInteractionListener(rewardAdListener);
      ad.setDownloadListener(new AppDownloadListener());
      ad.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, this.unitId);
    } else {
      // With no loaded ad, the caller still gets a fail event, with not_found as its argument,
      // instead of an exception.
      onEvent.invoke(this, "fail", "not_found");
    }

  }

  public RewardedAd(String unitId, Map<?, ?> rawData) {
    Intrinsics.checkNotNullParameter(unitId, "unitID");
    Intrinsics.checkNotNullParameter(rawData, "rawData");
    this.unitId = unitId;
    this.rawData = rawData;
    this.tag = "ads_toutiao_flutter/rewarded/" + this.unitId;
  }
}
