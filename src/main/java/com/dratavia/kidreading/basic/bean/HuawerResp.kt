package com.dratavia.kidreading.basic.bean

data class HuawerResp(var product_id: String?)
