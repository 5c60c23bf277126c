/*
 * Maps an uploaded file's metadata to ai_ocr_file and uses the same soft-delete scheme: a delete
 * sets del_flag to '2', and reads only see rows whose del_flag is '0'.
 */
package com.talnorel.ai.entity;

import com.talnorel.system.entity.BusinessEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.SQLDelete;
import org.hibernate.annotations.SQLRestriction;

@Entity
@Table(name = "ai_ocr_file")
@SQLDelete(sql = "UPDATE ai_ocr_file SET del_flag = '2' WHERE id = ?")
@SQLRestriction("del_flag = '0'")
@Getter
@Setter
public class OcrFileEntity extends BusinessEntity {
    
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    private String id;
    
    @Column(name = "file_name")
    private String fileName;
    
    @Column(name = "file_size")
    private Long fileSize;
    
    @Column(name = "file_type")
    private String fileType;
    
    @Column(name = "mime_type")
    private String mimeType;
    
    @Column(name = "file_url")
    private String fileUrl;
    
    @Column(name = "preview_url")
    private String previewUrl;
    
    @Column(name = "chat_id")
    private String chatId;
    
    /**
     * Defaults to false, so a file saved without setting it counts as having no result.
     */
    @Column(name = "has_result")
    private Boolean hasResult = false;
    
    @Column(name = "del_flag")
    private String delFlag = "0";
}
