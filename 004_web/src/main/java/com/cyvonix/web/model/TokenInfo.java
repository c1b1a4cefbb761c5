package com.cyvonix.web.model;

import java.io.Serializable;

/**
 * Token info model.
 *
 * This class is the customized model to describe the subject the access_token belongs to. Please define the class with
 * self information whatever.
 *
 */
public interface TokenInfo extends Serializable {
}
