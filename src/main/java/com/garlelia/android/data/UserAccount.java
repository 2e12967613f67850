package com.garlelia.android.data;

/**
 * 主页的登录账号（主页只声明它，账号信息在 FatherActivity 的 account 里）
 */
public class UserAccount {
}
