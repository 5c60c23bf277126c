/*
 * Maps a chat record to the ai_chat table with a UUID string key and soft deletion. A delete runs
 * an UPDATE that sets del_flag to '2', and every query only returns rows whose del_flag is '0'.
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
@Table(name = "ai_chat")
@SQLDelete(sql = "UPDATE ai_chat SET del_flag = '2' WHERE id = ?")
@SQLRestriction("del_flag = '0'")
@Getter
@Setter
public class ChatEntity extends BusinessEntity {
    
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    private String id;
    
    @Column(name = "title")
    private String title;
    
    @Column(name = "chat_type")
    private String chatType;
    
    @Column(name = "user_id")
    private String userId;
    
    /**
     * Starts at "0", so a newly saved chat passes the del_flag = '0' restriction and stays
     * visible.
     */
    @Column(name = "del_flag")
    private String delFlag = "0";
}
