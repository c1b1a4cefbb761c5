package com.cyvonix.web.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 异常信息对象
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ErrorInfo {


    /**
     * 错误信息
     */
    @Getter
    @Setter
    private String errorMessage;

    /**
     * 调试消息
     */
    @Getter
    @Setter
    private String debugMessage;
}
