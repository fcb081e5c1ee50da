package com.telrorix.android.net.lobby;

import com.telrorix.android.model.Model;

/**
 * The Model in which the PHP pay server's answers are handed back.
 */
public class BasePhpModel<T> extends Model<T> {
}
