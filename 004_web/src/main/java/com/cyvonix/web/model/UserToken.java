package com.cyvonix.web.model;

import java.io.Serializable;

/**
 * @Description: 登录用户接口
 */
public interface UserToken extends Serializable {

}
