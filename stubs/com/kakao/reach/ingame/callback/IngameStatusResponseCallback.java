package com.kakao.reach.ingame.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.reach.ingame.response.model.IngameStatus;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the answer to the ingame status request. */
public abstract class IngameStatusResponseCallback extends ApiResponseCallback<IngameStatus> {
}
