// Stand-in for QQ Connect's DefaultUiListener.
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {
  @Override public void onComplete(Object response) { }
  @Override public void onError(UiError error) { }
  @Override public void onCancel() { }
}
