/*
 * Immutable holder of login data: the user's name and type plus a game login id and password, all
 * set once in the constructor.
 */
package tv.fun.flashcards.paysdk.http.response;

import java.io.Serializable;

/**
 * 描述: 账号登陆数据
 */

public class Common2Response implements Serializable {
  private static final long serialVersionUID = 123625237497368253L;

  private String funUserName;
  private int funUserType;
  private String gameLoginId;
  private String gamePwd;

  /**
   * Arguments map in order to funUserName, funUserType, gameLoginId and gamePwd.
   */
  public Common2Response(String userName, int userType, String id, String pwd) {
    funUserName = userName;
    funUserType = userType;
    gameLoginId = id;
    gamePwd = pwd;
  }

  public String getFunUserName() {
    return funUserName;
  }

  public int getFunUserType() {
    return funUserType;
  }

  public String getGameLoginId() {
    return gameLoginId;
  }

  /**
   * The getter name differs from the field it returns, gamePwd.
   */
  public String getGameLoginPwd() {
    return gamePwd;
  }

  @Override
  public String toString() {
    return "Common2Response: ["
        + "funUserName=" + funUserName
        + ", funUserType=" + funUserType
        + ", gameLoginId=" + gameLoginId
        + ", gamePwd=" + gamePwd
        + "]";
  }
}
