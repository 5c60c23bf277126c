/*
 * Maps recognized text for a file to ai_ocr_result, linked by plain fileId and chatId strings
 * rather than mapped relations. It is soft-deleted like the other tables, by setting del_flag to
 * '2'.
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
@Table(name = "ai_ocr_result")
@SQLDelete(sql = "UPDATE ai_ocr_result SET del_flag = '2' WHERE id = ?")
@SQLRestriction("del_flag = '0'")
@Getter
@Setter
public class OcrResultEntity extends BusinessEntity {
    
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    private String id;
    
    @Column(name = "file_id")
    private String fileId;
    
    @Column(name = "chat_id")
    private String chatId;
    
    /**
     * The TEXT column definition lets content go past the default length-255 varchar that a plain
     * String column gets.
     */
    @Column(name = "content", columnDefinition = "TEXT")
    private String content;
    
    @Column(name = "confidence")
    private Double confidence;
    
    @Column(name = "recognition_time")
    private Double recognitionTime;
    
    /**
     * New results start visible, since only rows with del_flag '0' are read.
     */
    @Column(name = "del_flag")
    private String delFlag = "0";
}
