/*
 * Passes either constructor to Fragment; with a layout id, Fragment inflates that layout itself.
 */
package lib.common.module.app.base;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public BaseFragment() {
        super();
    }

    public BaseFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }
}
