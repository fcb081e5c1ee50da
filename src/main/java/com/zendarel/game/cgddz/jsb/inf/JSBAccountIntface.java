/*
 * Bridge method that returns the static access token held by CGDDZApplication; params is ignored.
 */
package com.zendarel.game.cgddz.jsb.inf;

import com.zendarel.game.cgddz.CGDDZApplication;
import com.zendarel.game.cgddz.jsb.JSBInterface;

public class JSBAccountIntface {

    @JSBInterface
    public String getAccessLogonToken(String params) {

        return CGDDZApplication.accessToken;
    }
}
