package com.jalvanor.identikolor.services.response;

import com.jalvanor.identikolor.entities.Order;

import java.util.List;

/**
 * Reply of api/app/getOrders: status and the user's web orders.
 */
public class GetOrdersServiceResponse {

    public enum Status {
        OK, ERROR
    }

    private Status status;

    private List<Order> orders;

    public Status getStatus() {
        return status;
    }

    public List<Order> getOrders() {
        return orders;
    }
}
