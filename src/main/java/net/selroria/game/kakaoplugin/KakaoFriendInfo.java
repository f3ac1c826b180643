/*
 * Wraps a target ID and ID type, returned unchanged from the constructor, as a Kakao message
 * recipient that always allows messages.
 */
package net.selroria.game.kakaoplugin;

import com.kakao.auth.common.MessageSendable;

public class KakaoFriendInfo implements MessageSendable {
    String mID;
    String mIDType;

    public KakaoFriendInfo(String strID, String strType) {
        mID = strID;
        mIDType = strType;
    }
    @Override
    public String getTargetId() {
        return mID;
    }

    @Override
    public String getType() {
        return mIDType;
    }

    @Override
    public boolean isAllowedMsg() {
        return true;
    }
}
