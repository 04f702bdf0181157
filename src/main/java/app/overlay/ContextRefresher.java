/*
 * Reloads the holder's bitmap with the given context when the holder reports itself too small,
 * storing it in cachedBitmap; otherwise refresh leaves the holder unchanged.
 */
package app.overlay;

import android.content.Context;

import app.edit.kit.core.Component;
import app.bitmap.ImageSource;

public class ContextRefresher extends Component {
	public ImageSource holder;
	
	public ContextRefresher(ImageSource holder) {
		this.holder = holder;
	}

	@Override
	public void refresh(Context context) {
		if (this.holder.isTooSmall()) {
			this.holder.cachedBitmap = this.holder.loadBitmap(context);
		}
	}
}
