package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the answer to the profile request. */
public abstract class MeResponseCallback extends ApiResponseCallback<UserProfile> {
}
