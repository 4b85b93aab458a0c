/*
 * Declares save, edit, delete and first-user lookup on stored User records.
 */
package com.quadetor.android.talralio.agriculture.db;

import com.quadetor.android.talralio.agriculture.bean.User;

public interface UserInfoDao {
    public abstract Integer delete(Integer id);

    public abstract Integer edit(User info);

    public User findTheFirst();

    public abstract Integer save(User info);
}
