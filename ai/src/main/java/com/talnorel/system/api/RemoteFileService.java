/*
 * Declares the upload and download calls to the file service. Both return the R wrapper, so a
 * caller compares getCode() with R.SUCCESS before using the data.
 */
package com.talnorel.system.api;

import com.talnorel.common.core.domain.R;
import com.talnorel.system.entity.SysFile;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * Feign client of the platform's file service; its address is the setting
 * spring.cloud.openfeign.client.config.remoteFileService.url.
 */
@FeignClient(contextId = "remoteFileService", name = "iiot-file")
public interface RemoteFileService {

    /**
     * Sends the file as the multipart part named file.
     */
    @PostMapping(value = "/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    R<SysFile> upload(@RequestPart("file") MultipartFile file);

    /**
     * A byte[] travels in the JSON body as a Base64 string, which Jackson decodes back into bytes.
     */
    @GetMapping("/download")
    R<byte[]> download(@RequestParam("fileUrl") String fileUrl);
}
