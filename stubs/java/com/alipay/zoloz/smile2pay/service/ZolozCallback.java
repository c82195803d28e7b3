/*
 * Stand-in for Alipay's face-pay SDK callback (com.alipay.zoloz.smile2pay.service.ZolozCallback).
 */
package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

public interface ZolozCallback {
    void response(Map response);
}
