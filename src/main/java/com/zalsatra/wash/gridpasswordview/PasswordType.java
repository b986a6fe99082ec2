/*
 * Defines the input modes a grid password view can switch between.
 */
package com.zalsatra.wash.gridpasswordview;

/**
 * 类名称：PasswordType
 * 类描述：密码框输入类型定义，目前支持数字，字符，带有眼睛显示，带有刷新功能的输入模式
 */
public enum PasswordType {
    NUMBER, TEXT, TEXTVISIBLE,TEXTWEB
}
