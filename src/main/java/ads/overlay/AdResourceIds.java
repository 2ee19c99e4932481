package ads.overlay;

/**
 * Exposes the two logo view ids and the countdown's drawables from R as plain constants.
 */
public final class AdResourceIds {
	public static final int logoAboveLight = R.id.logo_above_light;
	public static final int logoBelowWeak = R.id.logo_below_weak;
	public static final int countdownBackground = R.drawable.countdown_background;
	public static final int countdownIcon = R.drawable.countdown_icon;
}
