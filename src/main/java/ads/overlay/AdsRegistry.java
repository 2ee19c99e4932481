/*
 * Holds process-wide ad state in static maps: makers of Presentable ads keyed by "vendor/adType",
 * makers of PresenterFactory objects keyed by vendor name, and loaded ads keyed by a generated id.
 * loadPresentable builds and stores an ad, starts its load and reports the id through onReceive.
 * showPresentable later shows the ad stored under that id. presentVendors turns a vendor
 * configuration into factories and weights for an AdOverlay. Failures come back as short error
 * strings, and success as null.
 */
package ads.overlay;

import android.app.Activity;

import com.obvito.lib.flutter.ads.base.AdsLibFlutterPlugin;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

import java.util.HashMap;
import java.util.Map;

public final class AdsRegistry {
	public static final AdsRegistry INSTANCE = new AdsRegistry();
	public static final HashMap<String, Function2<String, Map<?, ?>, PresenterFactory>> nativeMakers = new HashMap<>();
	/**
	 * Ads created by loadPresentable; an entry leaves when its load fails or when it sends "close"
	 * while shown.
	 */
	public static final HashMap<String, Presentable> loadedPresentables = new HashMap<>();
	public static final HashMap<String, Function2<String, Map<?, ?>, Presentable>> presentableMakers = new HashMap<>();
	/**
	 * Optional overlay supplier for presentVendors; if it is unset or returns null, a new
	 * AdOverlay is built.
	 */
	public static Function1<? super Activity, ? extends AdOverlay> activityProvider;
	public static int idCounter;
	/**
	 * Takes counter value 1 during class initialisation, so the first id handed out by
	 * loadPresentable is "2".
	 */
	public static final int initialId = ++AdsRegistry.idCounter;

	public static final HashMap<String, Presentable> getLoadedPresentables(AdsRegistry registry) {
		return loadedPresentables;
	}

	/**
	 * No activity gives "container_not_attached" and an unregistered vendor/adType gives
	 * "not_found"; neither case creates an id or calls a maker.
	 */
	public final void loadPresentable(String vendor, String adType, String unitID, Map<?, ?> rawData, Function1<? super String, Unit> onReceive, Function1<Object, Unit> onFailure) {
		Activity activity = AdsLibFlutterPlugin.Companion.getActivity();
		if (activity == null) {
			onFailure.invoke("container_not_attached");
			return;
		}
		String key = vendor + "/" + adType;
		Function2<String, Map<?, ?>, Presentable> maker = presentableMakers.get(key);
		if (maker == null) {
			onFailure.invoke("not_found");
			return;
		}
		// The ad is stored before load starts, so it is already in the map, and can be found by
		// id, while it is still loading.
		final String id = String.valueOf(++idCounter);
		Presentable ad = maker.invoke(unitID, rawData);
		loadedPresentables.put(id, ad);
		// Holds the first outcome so that a later receive or fail is ignored
		final Ref.ObjectRef<String> state = new Ref.ObjectRef<>();
		state.element = null;
		ad.load(activity, new ReceiveCallback(key, state, onReceive, id), new FailCallback(key, state, id, onFailure));
	}

	/**
	 * Registering the same vendor and ad type again replaces the earlier maker.
	 */
	public final void registerPresentableMaker(String vendor, String adType, Function2<? super String, ? super Map<?, ?>, ? extends Presentable> maker) {
		String key = vendor + "/" + adType;
		presentableMakers.put(key, (Function2<String, Map<?, ?>, Presentable>) maker);
	}

	public final void registerNativeMaker(String vendorName, Function2<? super String, ? super Map<?, ?>, ? extends PresenterFactory> maker) {
		nativeMakers.put(vendorName, (Function2<String, Map<?, ?>, PresenterFactory>) maker);
	}

	public final void setActivityProvider(Function1<? super Activity, ? extends AdOverlay> provider) {
		AdsRegistry.activityProvider = provider;
	}

	/**
	 * nativeID is the id that loadPresentable passed to onReceive; a null return only means show
	 * was called.
	 */
	public final String showPresentable(String nativeID, Function3<? super Presentable, ? super String, Object, Unit> onEvent) {
		Activity activity = AdsLibFlutterPlugin.Companion.getActivity();
		if (activity == null) {
			return "container_not_attached";
		}
		Presentable presentable = loadedPresentables.get(nativeID);
		if (presentable == null) {
			return "not_found";
		}
		presentable.show(activity, new ShowEventListener(nativeID, onEvent));
		return null;
	}

	/**
	 * Returns "no_vendor" when there is no non-empty "vendor" map and "no_builder" when every
	 * entry is skipped.
	 */
	public final String presentVendors(Activity activity, Map<?, ?> data) {
		Object vendorValue = data.get("vendor");
		if (!(vendorValue instanceof Map<?, ?>)) {
			vendorValue = null;
		}
		Map<?, ?> vendors = (Map<?, ?>) vendorValue;
		if (vendors == null || vendors.isEmpty()) {
			return "no_vendor";
		}
		HashMap<String, PresenterFactory> presenterFactories = new HashMap<>();
		HashMap<String, Integer> weights = new HashMap<>();

		// Entries with a non-string key, non-map value, their own "enable" set to false, no string
		// unit_id or no registered native maker are skipped without error.
		for (Map.Entry<?, ?> entry : vendors.entrySet()) {
			// Only an explicit Boolean false disables a vendor; a missing or non-Boolean "enable"
			// leaves it on.
			Object enableValue = entry.getValue() instanceof Map<?, ?> ? ((Map<?, ?>) entry.getValue()).get("enable") : null;
			if (!(enableValue instanceof Boolean)) {
				enableValue = null;
			}
			if (Boolean.FALSE.equals(enableValue)) {
				continue;
			}
			Object keyValue = entry.getKey();
			if (!(keyValue instanceof String)) {
				keyValue = null;
			}
			String vendorName = (String) keyValue;
			if (vendorName == null) {
				continue;
			}
			Object valueValue = entry.getValue();
			if (!(valueValue instanceof Map<?, ?>)) {
				valueValue = null;
			}
			Map<?, ?> value = (Map<?, ?>) valueValue;
			if (value == null) {
				continue;
			}
			Object unitIdValue = value.get("unit_id");
			if (!(unitIdValue instanceof String)) {
				unitIdValue = null;
			}
			String unitID = (String) unitIdValue;
			if (unitID == null) {
				continue;
			}
			Function2<String, Map<?, ?>, PresenterFactory> maker = nativeMakers.get(vendorName);
			if (maker == null) {
				continue;
			}
			Object weightValue = value.get("weight");
			if (!(weightValue instanceof Integer)) {
				weightValue = null;
			}
			Integer weight = (Integer) weightValue;
			// A missing or non-Integer "weight", such as a Long, counts as 0.
			int weightInt = weight != null ? weight : 0;
			// The maker receives the whole vendor entry, with enable and weight included.
			PresenterFactory presenterFactory = maker.invoke(unitID, value);
			presenterFactories.put(vendorName, presenterFactory);
			weights.put(vendorName, weightInt);
		}

		if (presenterFactories.isEmpty()) {
			return "no_builder";
		}
		Function1<? super Activity, ? extends AdOverlay> provider = activityProvider;
		AdOverlay presenter;
		if (provider != null && (presenter = provider.invoke(activity)) != null) {
			// use provided presenter
		} else {
			presenter = new AdOverlay(activity);
		}
		Object countdownFormatValue = data.get("countdown_format");
		if (!(countdownFormatValue instanceof String)) {
			countdownFormatValue = null;
		}
		// A missing or non-string format is passed on as null, whereas the two Integer settings
		// below keep the overlay's own values when absent.
		presenter.setCountdownFormat((String) countdownFormatValue);
		Object countdownSecondsValue = data.get("countdown_seconds");
		if (!(countdownSecondsValue instanceof Integer)) {
			countdownSecondsValue = null;
		}
		Integer countdownSeconds = (Integer) countdownSecondsValue;
		if (countdownSeconds != null) {
			presenter.setCountdownSeconds(countdownSeconds);
		}
		Object minPresentDurationValue = data.get("min_present_duration");
		if (!(minPresentDurationValue instanceof Integer)) {
			minPresentDurationValue = null;
		}
		Integer minPresentDuration = (Integer) minPresentDurationValue;
		if (minPresentDuration != null) {
			presenter.setMinPresentDuration(minPresentDuration);
		}
		presenter.present(presenterFactories, weights);

		return null;
	}
}
