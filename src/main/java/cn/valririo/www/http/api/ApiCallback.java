package cn.valririo.www.http.api;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * Receives the answer of one request instead of the bus. success gets every answer the server
 * gave (check isSuccess for its status); error gets network failures and HTTP error statuses.
 */
public interface ApiCallback {
    void success(ApiRespondData data);

    void error(ApiRespondData data);
}
