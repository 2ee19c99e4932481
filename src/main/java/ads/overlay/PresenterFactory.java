/*
 * Builds the PresenterBinder that links a given overlay to one vendor's ad.
 */
package ads.overlay;

import java.io.Serializable;

public interface PresenterFactory extends Serializable {
	public PresenterBinder createBinder(AdOverlay presenter);
}
