package com.braledor.sas4manager2.Adapters.Interfaces;

/** A list's row was tapped or long-pressed (the row's position in the adapter's list). */
public interface RecyclerViewClickInterface {
    void RecyclerViewOnItemClick(int position);

    void RecyclerViewOnLongItemClick(int position);
}
