/*
 * Holds a message and a details string, set through Lombok's builder, setters or either
 * constructor.
 */
package com.cyvonix.web.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ApiResponse {

    private String message;

    private String details;

}
