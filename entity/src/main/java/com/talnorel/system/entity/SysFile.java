/*
 * Name and url of one stored file; Lombok supplies the getters and setters.
 */
package com.talnorel.system.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * A file kept by the platform's file service.
 */
@Getter
@Setter
public class SysFile {

    private String name;

    private String url;
}
