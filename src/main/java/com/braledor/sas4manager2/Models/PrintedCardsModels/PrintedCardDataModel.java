package com.braledor.sas4manager2.Models.PrintedCardsModels;

/**
 * A card to print: its pin (null for a prepaid user card, which prints username and password), the manager who
 * prints it, the date and the card's value.
 */
public class PrintedCardDataModel {

    private final String pin, manager_name, date, card_value;
    public String username, password;

    public PrintedCardDataModel(String pin, String managerName, String date, String value) {
        this.pin = pin;
        this.manager_name = managerName;
        this.date = date;
        this.card_value = value;
    }

    public String getPin() {
        return pin;
    }

    public String getManager_name() {
        return manager_name;
    }

    public String getDate() {
        return date;
    }

    public String getCard_value() {
        return card_value;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
