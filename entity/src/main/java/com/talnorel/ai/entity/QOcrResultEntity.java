/*
 * Querydsl query type for OcrResultEntity, giving typed paths so queries can filter results by
 * fileId or chatId and compare the Double confidence and recognitionTime values as numbers. Own
 * fields are created from property names, while inherited audit and extraAttributes paths are
 * reused from _super. The static ocrResultEntity instance is the usual entry point.
 */
package com.talnorel.ai.entity;

import com.talnorel.system.entity.QBusinessEntity;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.MapPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

/**
 * QOcrResultEntity is a Querydsl query type for OcrResultEntity
 */
public class QOcrResultEntity extends EntityPathBase<OcrResultEntity> {

    /**
     * Fixed value for Java serialization of this path, which EntityPathBase supports.
     */
    private static final long serialVersionUID = 2028640093L;

    public static final QOcrResultEntity ocrResultEntity = new QOcrResultEntity("ocrResultEntity");

    public final QBusinessEntity _super = new QBusinessEntity(this);

    public final StringPath chatId = createString("chatId");

    /**
     * createNumber with Double.class makes comparisons like confidence.goe(0.9) accept Double
     * arguments.
     */
    public final NumberPath<Double> confidence = createNumber("confidence", Double.class);

    public final StringPath content = createString("content");

    //inherited
    public final StringPath createBy = _super.createBy;

    //inherited
    public final DateTimePath<Date> createTime = _super.createTime;

    public final StringPath delFlag = createString("delFlag");

    //inherited
    public final MapPath<String, String, StringPath> extraAttributes = _super.extraAttributes;

    public final StringPath fileId = createString("fileId");

    public final StringPath id = createString("id");

    public final NumberPath<Double> recognitionTime = createNumber("recognitionTime", Double.class);

    //inherited
    public final StringPath remark = _super.remark;

    //inherited
    public final StringPath updateBy = _super.updateBy;

    //inherited
    public final DateTimePath<Date> updateTime = _super.updateTime;

    public QOcrResultEntity(String variable) {
        super(OcrResultEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QOcrResultEntity(Path<? extends OcrResultEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QOcrResultEntity(PathMetadata metadata) {
        // Used for paths built from metadata, for example a property path that points to this
        // entity type under a parent.
        super(OcrResultEntity.class, metadata);
    }

}
