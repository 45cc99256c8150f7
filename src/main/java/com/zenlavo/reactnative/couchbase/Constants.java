/*
 * Defines shared string error codes, named for promise rejections, covering general database,
 * not-open, missing-document, database-info, query and query-builder failures; implementers of the
 * interface inherit them as constants.
 */
package com.zenlavo.reactnative.couchbase;

public interface Constants {
    String PROMISE_ERROR_CODE_DATABASE_ERROR = "database_error";
    String PROMISE_ERROR_CODE_DATABASE_NOT_OPEN = "database_not_open";
    String PROMISE_ERROR_CODE_DOCUMENT_NOT_FOUND = "document_not_found";
    String PROMISE_ERROR_CODE_DATABASE_INFO_ERROR = "database_info_error";
    String PROMISE_ERROR_CODE_QUERY_ERROR = "query_error";
    String PROMISE_ERROR_CODE_QUERY_BUILDER_ERROR = "query_builder_error";
}
