/*
 * Forwards uploads and downloads to the remote file service, turning an empty upload or a response
 * without data into a RuntimeException.
 */
package com.talnorel.ai.service.impl;

import com.talnorel.ai.service.IFileService;
import com.talnorel.common.core.domain.R;
import com.talnorel.system.api.RemoteFileService;
import com.talnorel.system.entity.SysFile;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileServiceImpl implements IFileService {

    /**
     * 远程文件服务
     */
    @Autowired
    private RemoteFileService remoteFileService;

    @Override
    public SysFile upload(MultipartFile file) {
        // Empty files are rejected before any remote call is made.
        if (file.isEmpty()) {
            throw new RuntimeException("文件不能为空");
        }
        
        try {
            R<SysFile> fileInfo = remoteFileService.upload(file);
            // The exception thrown here is caught by the block below, so every failure, including
            // this one, leaves as a single RuntimeException that keeps the original as its cause.
            if (fileInfo == null || fileInfo.getData() == null) {
                throw new RuntimeException("文件上传失败");
            }
            return fileInfo.getData();
        } catch (Exception e) {
            throw new RuntimeException("文件上传失败: " + e.getMessage(), e);
        }
    }
    
    @Override
    public R<byte[]> download(String fileUrl) {
        // Only null is checked; an empty URL goes to the remote service, and its result is
        // returned unchanged.
        if (fileUrl == null) {
            return R.fail("文件URL不能为空");
        }
        
        return remoteFileService.download(fileUrl);
    }
}
