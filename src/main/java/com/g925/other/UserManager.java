package com.g925.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.g925.application.BaseApplication;
import com.g925.other.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.welralia.net.constant.Constants;
import com.welralia.net.convert.Convert;
import com.welralia.net.model.UserModel;

/**
 * The logged-in user, kept across starts as JSON in the SharedPreferences "user" under the key
 * "user". Nobody is logged in while that key is absent.
 */
public class UserManager {

    private static final String PREFS = "user";
    private static final String KEY_USER = "user";
    private static final UserManager INSTANCE = new UserManager();

    private onListener mListener;

    public interface onListener {
        void onSuccess();
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPreferences() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return getPreferences().contains(KEY_USER);
    }

    /**
     * A copy of the kept user; an empty one when nobody is logged in. Changes stay only after
     * {@link #saveUser}.
     */
    public UserModel getUser() {
        String json = getPreferences().getString(KEY_USER, null);
        return json == null ? new UserModel() : Convert.fromJson(json, UserModel.class);
    }

    public int getUserId() {
        return getUser().getUser_id();
    }

    /** Keeps the user; from now on they are logged in. */
    public void saveUser(UserModel user) {
        getPreferences().edit().putString(KEY_USER, Convert.toJson(user)).apply();
    }

    /** The listener the next {@link #logout} calls. */
    public UserManager setOnListener(onListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Forgets the user at once and tells the server (index/person/loginout with user_id and type);
     * when its answer is in, whatever it is, calls the listener.
     */
    public void logout(Context context, int type) {
        final onListener listener = mListener;
        mListener = null;
        int userId = getUserId();
        getPreferences().edit().remove(KEY_USER).apply();
        OkGo.<String>post(BaseURLHelper.convertURL(Constants.LOGOUT))
                .tag(context)
                .params("user_id", userId)
                .params("type", type)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }

                    @Override
                    public void onFinish() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
    }
}
