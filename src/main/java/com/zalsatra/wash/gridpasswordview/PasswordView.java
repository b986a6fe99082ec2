/*
 * Declares the public contract of a grid password view: how callers set, read and clear the
 * password, switch its visibility and input type, and get notified of changes.
 */
package com.zalsatra.wash.gridpasswordview;

/**
 * 类名称：PasswordView
 * 类描述：GridPasswordView给外的公共接口
 */
interface PasswordView {

    void setPassword(String password);

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);

    void setPasswordVisibility(boolean visible);

    void togglePasswordVisibility();

    void clearPassword();

    void setPasswordType(PasswordType passwordType);

    String getPassWord();
}
