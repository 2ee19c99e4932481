package ads.toutiao.flutter;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import f.l.z;
import f.p.c.p;

/**
 * Maps reward video callbacks to the event names close, show, click, reward, skip, finish and
 * fail.
 */
public final class RewardAdListener implements TTRewardVideoAd.RewardAdInteractionListener {

  public final p emitter;

  public RewardAdListener(p emitter) {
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
    this.emitter.invoke("reward", z.g(f.i.a("reward_verify", rewardVerify), f.i.a("reward_amount", rewardAmount), f.i.a("reward_name", rewardName)));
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
