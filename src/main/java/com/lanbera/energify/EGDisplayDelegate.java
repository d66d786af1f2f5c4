package com.lanbera.energify;

/**
 * Screen that EGGroupDisplay reports its loading, errors and new results to.
 */
public interface EGDisplayDelegate {
    void showError(boolean isError);

    void showLoading(boolean showLoading);

    void refreshAdapter();

    void showErrorInTextView(String errormessage);
}
