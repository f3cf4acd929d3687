/*
 * Static pass-through to ContainerDao: each method hands its arguments on unchanged and returns
 * the DAO's result, so callers reach container data only through here. It covers the master list,
 * the user's own containers, the combined target-and-container details for two date ids, and
 * saving either a primary and secondary choice or a whole list with its unit code. Volumes are
 * passed on as strings, exactly as received.
 */
package app.service;

import app.data.store.ContainerDao;

import com.zaldalin.waterapp.model.Container;
import com.zaldalin.waterapp.model.UserContainer;
import com.zaldalin.waterapp.model.WaterTargetAndContainerDetails;

import java.util.ArrayList;

public class ContainerFacade {

    public static ArrayList<Container> getContainers() {
        return ContainerDao.getMasterContainers();
    }

    public static ArrayList<UserContainer> getUserContainers() {
        return ContainerDao.getUserContainers();
    }

    public static WaterTargetAndContainerDetails getTargetAndContainerDetails(long currentDateId, long previousDateId) {
        return ContainerDao.getContainerAndWaterTarget(currentDateId, previousDateId);
    }

    public static void saveContainer(String primaryCode, String primaryVolume, String secondaryCode, String secondaryVolume) {
        ContainerDao.saveContainerSelection(primaryCode, primaryVolume, secondaryCode, secondaryVolume);
    }

    public static void saveUserContainers(ArrayList<UserContainer> containers, String unitCode) {
        ContainerDao.updateUserContainers(containers, unitCode);
    }
}
