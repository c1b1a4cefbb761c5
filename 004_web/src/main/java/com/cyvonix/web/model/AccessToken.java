package com.cyvonix.web.model;

/**
 * AuthorityHandler 授权后的访问凭证，作为用户 token 保存
 */
public interface AccessToken extends UserToken {
}
