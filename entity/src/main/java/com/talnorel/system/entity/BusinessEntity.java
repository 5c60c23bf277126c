/*
 * Declares no table of its own: each entity extending it maps these columns into its own table.
 * The auditing listener fills the two dates only where JPA auditing is enabled in the application.
 */
package com.talnorel.system.entity;

import jakarta.persistence.Column;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.MappedSuperclass;

import java.util.Date;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * Columns shared by the business tables. JPA auditing fills createTime on insert and updateTime on
 * every save; extraAttributes is kept as one JSON column.
 */
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
@Getter
@Setter
public abstract class BusinessEntity {

    /**
     * createBy and updateBy carry no auditing annotation, so they hold whatever the caller sets.
     */
    @Column(name = "create_by")
    private String createBy;

    /**
     * updatable = false leaves the column out of UPDATE statements, so a later save cannot change
     * it.
     */
    @CreatedDate
    @Column(name = "create_time", updatable = false)
    private Date createTime;

    @Column(name = "update_by")
    private String updateBy;

    @LastModifiedDate
    @Column(name = "update_time")
    private Date updateTime;

    @Column(name = "remark")
    private String remark;

    @JdbcTypeCode(SqlTypes.JSON)
    @Column(name = "extra_attributes")
    private Map<String, String> extraAttributes;
}
