package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the answer to the unlink request. */
public abstract class UnLinkResponseCallback extends ApiResponseCallback<Long> {
}
