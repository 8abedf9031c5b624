package com.telnovan.pda.entity;

/**
 * 代理商日报查询行：与出库查询行相同（专卖店名、代码、规格、数量）
 */
public class AgentTj_RBCX extends AgentTj_CKCX {
}
