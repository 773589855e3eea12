package net.cytenix.alphacomm.basic;

/**
 * A screen part that can be declared with a fragment tag inside another screen's layout, or be
 * shown as a screen of its own. Declared in a layout, it leaves the toolbar to its host (see
 * BaseFragment.isScreen).
 */
public abstract class InnerXmlFragment extends BaseFragment {
}
