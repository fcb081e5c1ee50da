/*
 * Routes string calls from script to annotated Java methods. registerJSBInterface scans an
 * object's public methods for @JSBInterface and stores them under a name in a static map.
 * callInterface parses a template of the form name@method@args, looks up the holder and method,
 * and invokes it reflectively with args as the single String argument. Registration must happen
 * before a call, or the call returns an empty string.
 */
package com.zendarel.game.cgddz.jsb;

import android.text.TextUtils;
import android.util.Log;

import com.zendarel.game.cgddz.AppActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 映射JS端要调用的java方法
 */
public class JsBridge {

    private static AppActivity activity;

    private static JsBridge jsb = null;

    private static String TAG = JsBridge.class.getName();

    /**
     * Keyed by interface name; a later registration under the same name replaces the earlier one.
     */
    private static Map<String, JSBInterfaceHolder> jsbInterfaceHolderMap = new HashMap<String, JSBInterfaceHolder>();


    public void init() {

    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static JsBridge getInstance() {
        if (jsb == null)
            jsb = new JsBridge();
        return jsb;
    }

    /**
     * Returns the registered object with an unchecked cast to the caller's type, or null when the
     * name was never registered; a wrong T surfaces as ClassCastException at the caller's
     * assignment.
     */
    public static <T> T getJSBInterface(String name) {
        if (!jsbInterfaceHolderMap.containsKey(name))
            return null;
        return (T) jsbInterfaceHolderMap.get(name).obj;
    }

    public static void registerJSBInterface(String name, Object obj) {

        // Empty or null names and null objects are ignored without logging.
        if (TextUtils.isEmpty(name) || obj == null)
            return;

        if (jsbInterfaceHolderMap.containsKey(name))
            Log.w(TAG, "将覆盖" + name + "已注册的接口");

        // getMethods returns public methods, inherited ones included, so an annotated non-public
        // method is never registered.
        Method[] methods = obj.getClass().getMethods();
        List<Method> jsbMethods = new ArrayList<Method>();
        JSBInterface jsbInterface;
        for (Method method : methods) {
            jsbInterface = method.getAnnotation(JSBInterface.class);
            if (jsbInterface != null) {
                Log.i(TAG, "注册新的JSB接口：" + obj.getClass().getName() + "@" + method.getName() + "{" + name + "@" + method.getName() + "}");
                jsbMethods.add(method);
            }
        }

        // An object with no annotated methods leaves any existing registration under this name in
        // place, even after the overwrite warning.
        if (jsbMethods.isEmpty())
            return;

        JSBInterfaceHolder jsbInterfaceHolder = new JSBInterfaceHolder();
        jsbInterfaceHolder.name = name;
        jsbInterfaceHolder.jsbClass = obj.getClass();
        jsbInterfaceHolder.methods = jsbMethods;
        jsbInterfaceHolder.obj = obj;

        jsbInterfaceHolderMap.put(name, jsbInterfaceHolder);
    }

    public static String callInterface(String callTemplate) throws JSBException {
        Log.i(TAG, "调用JavaJSB方法:" + callTemplate);

        String interfaceName = null;
        JSBInterfaceHolder jsbInterfaceHolder = null;
        Method jsbInterfaceMethod = null;

        // Example: "app@getVersion@{}" gives serviceIndex 3, interface name "app", methodIndex 14,
        // method "getVersion" and args "{}".
        int serviceIndex = callTemplate.indexOf("@");

        // A template starting with @ or lacking @ leaves interfaceName null; registration never
        // stores a null key, so the lookup misses and "" is returned.
        if (serviceIndex > 0) {
            interfaceName = callTemplate.substring(0, serviceIndex);
        }

        if (jsbInterfaceHolderMap.containsKey(interfaceName)) {
            jsbInterfaceHolder = jsbInterfaceHolderMap.get(interfaceName);

            int methodIndex = callTemplate.indexOf("@", serviceIndex + 1);
            String methodName = null;
            // Without a second @, methodName stays null, no method matches and "" is returned.
            if (methodIndex > 0) {
                methodName = callTemplate.substring(serviceIndex + 1,
                        methodIndex);
            }

            // Matches by name only, so among overloads the first in getMethods order is used.
            for (Method m : jsbInterfaceHolder.methods) {
                if (m.getName().equals(methodName)) {
                    jsbInterfaceMethod = m;
                    break;
                }
            }

            if (jsbInterfaceMethod == null)
                return "";

            // Everything after the second @ is passed unchanged, further @ characters included.
            String args = callTemplate.substring(methodIndex + 1);

            try {
                // String.valueOf turns a null result into the text "null", not an empty string.
                return String.valueOf(jsbInterfaceMethod.invoke(jsbInterfaceHolder.obj,
                        args));
            } catch (IllegalAccessException e) {

                // Each caught failure is logged and falls through to the empty-string return.
                Log.e(TAG, "方法不可访问:" + callTemplate, e);

            } catch (InvocationTargetException e) {

                Log.e(TAG, "方法加载失败:" + callTemplate, e);
            } catch (Exception e) {

                Log.e(TAG, "方法加载失败:" + callTemplate, e);
            }
        }
        return "";

    }


    /**
     * Plain bean with name, service and args properties.
     */
    public static class CallInterfaceTemplate {
        private String name;

        private String service;

        private String args;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getService() {
            return service;
        }

        public void setService(String service) {
            this.service = service;
        }

        public String getArgs() {
            return args;
        }

        public void setArgs(String args) {
            this.args = args;
        }
    }

    /**
     * Per-name registration record holding the target object, its class and the annotated methods
     * found at registration.
     */
    private static class JSBInterfaceHolder {

        private String name;

        private Class jsbClass;

        private List<Method> methods;

        private Object obj;
    }

    public static void test(String str) {
        System.out.println(str);
    }

}
