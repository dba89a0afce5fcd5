/*
 * Adds no behaviour of its own; the constructor only passes the context to SceneMemberAdapter.
 */
package com.quaveren.ata.adapter;

import android.content.Context;

/**
 * The member strip of the scene homepage: the same member rows (avatar and nickname) as
 * SceneMemberAdapter.
 */
public class SceneMemberAvatarAdapter extends SceneMemberAdapter {

    public SceneMemberAvatarAdapter(Context context) {
        super(context);
    }
}
