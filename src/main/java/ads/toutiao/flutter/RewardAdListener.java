/*
 * Turns the SDK's rewarded-video callbacks into named events passed to one two-argument emitter,
 * with an argument only for the reward and error events.
 */
package ads.toutiao.flutter;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;

public final class RewardAdListener implements TTRewardVideoAd.RewardAdInteractionListener {

  /**
   * Called with an event name and an argument that is null, a string or a map; its return value is
   * ignored.
   */
  public final Function2 emitter;

  public RewardAdListener(Function2 emitter) {
    this.emitter = emitter;
  }

  @Override
  public void onAdClose() {
    this.emitter.invoke("close", null);
  }

  @Override
  public void onAdShow() {
    this.emitter.invoke("show", null);
  }

  @Override
  public void onAdVideoBarClick() {
    this.emitter.invoke("click", null);
  }

  @Override
  public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
    // The error code and message are dropped, so only the verify flag, amount and name reach the
    // emitter, under snake_case keys.
    this.emitter.invoke("reward", MapsKt.mapOf(TuplesKt.to("reward_verify", rewardVerify), TuplesKt.to("reward_amount", rewardAmount), TuplesKt.to("reward_name", rewardName)));
  }

  @Override
  public void onSkippedVideo() {
    this.emitter.invoke("skip", null);
  }

  @Override
  public void onVideoComplete() {
    this.emitter.invoke("finish", null);
  }

  @Override
  public void onVideoError() {
    this.emitter.invoke("fail", "video_error");
  }
}
