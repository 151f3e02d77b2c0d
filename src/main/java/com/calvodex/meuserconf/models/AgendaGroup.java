/*
 * Collects Agenda items in the order they are added and hands back that same list, not a copy.
 */
package com.calvodex.meuserconf.models;

import java.util.ArrayList;
import java.util.List;

public class AgendaGroup {
    private List<Agenda> lstAgenda;

    public AgendaGroup() {
        lstAgenda = new ArrayList<>();
    }

    public void addAgenda(Agenda agenda) {
        lstAgenda.add(agenda);
    }

    public List<Agenda> getAgendaList() {
        return lstAgenda;
    }
}
