/*
 * Routes analytics reporting through a lazily created singleton that forwards page, event,
 * global-property and account calls to TCAgent. init stores the Application and passes it to
 * TCAgent.init, with SDK logging and uncaught-exception reporting turned on. The account methods
 * turn an int into a TDAccount.AccountType by ordinal before forwarding.
 */
package com.zendarel.game.tdlib;

import android.app.Application;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import java.util.Map;

/**
 * 
 * @ClassName: TDAgentProxy
 * @Description: TDAgent封装层
 */
public final class TDAgentProxy
{
    /**
     * Set only by init; the per-call methods use the Context passed to them, not this one.
     */
    private Application context;// 全局ApplicationContext

    private static TDAgentProxy instance;// 数据收集实例对象（单例）

    private TDAgentProxy()
    {

    }

    /**
     * 
     * @return: TDAgentProxy 单例对象
     */
    public static TDAgentProxy getInstance()
    {
        // Locking on the class for each call keeps two threads from both seeing null and creating
        // separate instances.
        synchronized (TDAgentProxy.class)
        {
            if (instance == null)
            {
                instance = new TDAgentProxy();
            }
        }
        return instance;
    }

    public void init(Application application)
    {
        context = application;

        // The log flag is set before TCAgent.init runs.
        TCAgent.LOG_ON = true;
        TCAgent.init(context);
        TCAgent.setReportUncaughtExceptions(true);
    }

    public void onPageStart(Context context, String pageName)
    {
        TCAgent.onPageStart(context, pageName);
    }

    public void onPageEnd(Context context, String pageName)
    {
        TCAgent.onPageEnd(context, pageName);
    }

    /**
     * 
     * 接口说明 : 事件统计接口.
     * 
     * @param context 上下文
     * @param eventId 事件ID
     */
    public void onEvent(Context context, String eventId)
    {
        TCAgent.onEvent(context, eventId);
    }

    /**
     * 
     * 接口说明: 事件统计接口(带场景标签).
     * 
     * @param context 上下文
     * @param eventId 事件ID
     * @param label 场景标签
     */
    public void onEventLabel(Context context, String eventId, String label)
    {
        TCAgent.onEvent(context, eventId, label);
    }

    /**
     * 
     * 接口说明 : 事件统计接口(带事件变量).
     * 
     * @param context 上下文
     * @param eventId 事件ID
     * @param label 场景标签
     * @param param 事件变量
     */
    public void onEventParams(Context context, String eventId, String label, Map param)
    {
        TCAgent.onEvent(context, eventId, label, param);
    }

    /**
     * 
     * 接口说明: 设置全局属性KV.
     */
    public void setGlobalKV(String key, Object value)
    {
        TCAgent.setGlobalKV(key, value);
    }

    public void removeGlobalKV(String key)
    {
        TCAgent.removeGlobalKV(key);
    }

    public void onRegister(String accountID, int type, String name)
    {
        // Maps by ordinal, so 0 gives the first AccountType constant; a negative or too-large type
        // throws ArrayIndexOutOfBoundsException before TCAgent is called.
        TDAccount.AccountType accountType = TDAccount.AccountType.values()[type];
        TCAgent.onRegister(accountID, accountType, name);
    }

    public void onLogin(String accountID, int type, String name)
    {
        // Uses the same ordinal mapping as onRegister, so both calls need the same numbering.
        TDAccount.AccountType accountType = TDAccount.AccountType.values()[type];
        TCAgent.onLogin(accountID, accountType, name);
    }
}
