/*
 * Integer status codes for the pay SDK. Negative E_ constants are kept apart from the positive
 * RET_ constants. The RET_ values are grouped by feature: common, register, phone bind, password
 * reset, auth, pay and ticket code, with RET_OK (200) as the only success value.
 */
package tv.fun.flashcards.paysdk.http;

/**
 * 描述: http响应码
 */

public class ResponseCode {
  /**
   * The E_ codes run from -1000 to -1008 with -1004 unused; a new one must not clash with an
   * existing value.
   */
  public static final int E_UNKNOWN = -1000;
  public static final int E_NO_RET = -1001;
  public static final int E_RET_ERROR = -1002;
  public static final int E_DATA_FORMAT_ERROR = -1003;
  public static final int E_PARAM_INVALID = -1005;
  public static final int E_TOKEN_NOT_EXIST = -1006;
  public static final int E_LOCAL_NOT_FUNTV_PLATFORM = -1007;
  public static final int E_LOCAL_ACCOUNT_NOT_EXIST = -1008;

  //common
  public static final int RET_OK = 200;
  public static final int RET_COMMON_ERROR = 400;
  //token失效或空
  public static final int RET_UNAUTHORIZED = 401;
  //所需参数不全
  public static final int RET_PARAMETERS_INCOMPLETE_ERROR = 402;
  //所需参数格式不对
  public static final int RET_PARAMETERS_FORMAT_ERROR = 403;
  //register
  public static final int RET_ACCOUNT_EXIST = 439;
  //phone bind
  public static final int RET_VERCODE_UPPER_LIMITED = 438;
  /**
   * Values within a group are not in numeric order (438 comes before 428), so check the whole
   * class for duplicates before adding one.
   */
  public static final int RET_VEROCDE_ERROR = 428;
  public static final int RET_ACCOUNT_BOUNDED = 608;
  public static final int RET_PHONE_TRANSFER_FAILED = 603;
  //forget passwd
  public static final int RET_ACCOUNT_UNREGISTER = 1403;
  public static final int RET_FIND_PWD_FAILED = 606;
  public static final int RET_SENDCODE_FAILED = 605;
  //auth
  public static final int RET_AUTHORIZED_ALREADY = 807;
  public static final int RET_NOT_DISTRIBUTE = 702;
  //pay
  public static final int RET_PRODUCT_SOLD_OUT = 801;
  public static final int RET_PRODUCT_PRICE_ERROR = 803;
  public static final int RET_PAY_MODE_ERROR = 806;
  public static final int RET_STAR_NOT_ENOUGH = 805;
  //code
  public static final int RET_TICKET_CODE_ERROR = 421;
  public static final int RET_TICKET_CODE_EXCESS_TIMES = 418;
  public static final int RET_TICKET_CODE_USED = 446;
  public static final int RET_TICKET_CODE_OUT_DATE = 422;
  public static final int RET_TICKET_CODE_FORBIDDEN = 433;
}
