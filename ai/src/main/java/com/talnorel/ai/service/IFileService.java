/*
 * Contract for uploading a multipart file to get its stored file record, and for downloading file
 * bytes by URL.
 */
package com.talnorel.ai.service;

import com.talnorel.common.core.domain.R;
import com.talnorel.system.entity.SysFile;

import org.springframework.web.multipart.MultipartFile;

public interface IFileService {
    public SysFile upload(MultipartFile file);

    public R<byte[]> download(String fileUrl);
}
