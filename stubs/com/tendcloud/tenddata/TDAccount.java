package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's account types, indexed by number through values().
 */
public class TDAccount {

    public enum AccountType {
        ANONYMOUS, REGISTERED, WEIXIN, QQ, PHONE, OTHER
    }
}
