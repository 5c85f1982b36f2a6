package unnamed;

import mian.KeyHandler;

public final class BattleScreen implements KeyHandler {

    public static int turnCount = 0;
    private int activeIndex = 0;
    public static boolean sharedFlag = false;
    private static int sharedState;
    private int localState;
    private int stage = 0;

    /** Picks the next move of the active unit from its type, remaining health and phase. */
    private void chooseAction() {
        // activeIndex picks the unit whose turn this is. Every later read and write of phase,
        // state and the flag goes to this same unit.
        Unit unit = getUnit(activeIndex);
        int roll = RandomUtil.randomBelow(100);
        // Several type values share a script by falling through, such as 0 with 48 and 1 with 49.
        // Keep the pairs together when adding cases.
        switch (unit.type) {
            case 0:
            case 48:
                if (unit.hp < unit.maxHp * 120 / 100) {
                    if (roll < 0) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (RandomUtil.randomBelow(100) < 50) {
                    unit.setFlag(true);
                    return;
                }
                unit.setFlag(false);
                return;
            // Below 80% health this script rolls 70/30 between an attack and action 0. Above that
            // it only attacks and never sets the flag.
            case 1:
            case 49:
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (RandomUtil.randomBelow(100) < 70) {
                        executeAttack();
                    } else {
                        beginAction(0);
                    }
                    // The flag needs both below 40% health and a 20% roll. It reuses the health
                    // read at the start of the turn.
                    if (unit.hp < unit.maxHp * 40 / 100 && RandomUtil.randomBelow(100) < 20) {
                        unit.setFlag(true);
                        return;
                    }
                    break;
                }
                executeAttack();
                return;
            // Type 2 always chooses action 1 below 90% health. It attacks only at or above that
            // band.
            case 2:
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (RandomUtil.randomBelow(100) < 0) {
                        executeAttack();
                    } else {
                        beginAction(1);
                    }
                    // A separate roll decides the flag in each band: 80% chance below 30% health,
                    // 65% chance between 30% and 60%, and no chance above 60%.
                    if (unit.hp < unit.maxHp * 60 / 100) {
                        if (unit.hp < unit.maxHp * 30 / 100) {
                            if (RandomUtil.randomBelow(100) < 80) {
                                unit.setFlag(true);
                                return;
                            }
                            break;
                        }
                        if (RandomUtil.randomBelow(100) < 65) {
                            unit.setFlag(true);
                            return;
                        }
                    }
                    break;
                }
                executeAttack();
                return;
            // Type 3 never sets the flag. The chance of action 0 rises from 50% to 70% once health
            // falls below 30%.
            case 3:
            case 46:
                if (unit.hp < unit.maxHp * 70 / 100) {
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (RandomUtil.randomBelow(100) < 70) {
                            beginAction(0);
                            return;
                        }
                        executeAttack();
                        return;
                    }
                    if (RandomUtil.randomBelow(100) < 50) {
                        beginAction(0);
                        return;
                    }
                    executeAttack();
                    return;
                }
                executeAttack();
                return;
            case 4:
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (RandomUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                // The flag bands are tested apart from the move choice. Below 60% health the flag
                // chance is 50%; otherwise it is 30%.
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.hp < unit.maxHp * 60 / 100) {
                        if (RandomUtil.randomBelow(100) < 50) {
                            unit.setFlag(true);
                            return;
                        }
                        break;
                    }
                    if (RandomUtil.randomBelow(100) < 30) {
                        unit.setFlag(true);
                        return;
                    }
                    break;
                }
                if (RandomUtil.randomBelow(100) < 30) {
                    unit.setFlag(true);
                    return;
                }
                break;
            // The first turn is always action 0, and phase moves from 0 to 1 so that opening runs
            // only once per unit. Every later turn goes through the health checks below.
            case 5:
            case 45:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    if (RandomUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                // Below half health the flag is set every time. Above half it is a 50% roll.
                if (unit.hp < unit.maxHp * 50 / 100) {
                    unit.setFlag(true);
                    return;
                }
                if (RandomUtil.randomBelow(100) < 50) {
                    unit.setFlag(true);
                    return;
                }
                break;
            // isSoleIdleInRow gates action 0 for type 6. When it fails, the unit attacks instead,
            // so the phase stays 0 and the opening can fire on a later turn.
            case 6:
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.phase == 0) {
                        if (isSoleIdleInRow(activeIndex)) {
                            unit.phase = 1;
                            beginAction(0);
                            return;
                        } else {
                            executeAttack();
                            return;
                        }
                    } else if (RandomUtil.randomBelow(100) < 30) {
                        if (isSoleIdleInRow(activeIndex)) {
                            beginAction(0);
                            return;
                        } else {
                            executeAttack();
                            return;
                        }
                    } else {
                        executeAttack();
                        return;
                    }
                } else {
                    executeAttack();
                    return;
                }
            // Action 0 also needs unit.state == 0. With any other state the unit falls back to
            // attacking in every band.
            case 7:
                if (unit.hp < unit.maxHp * 70 / 100) {
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (RandomUtil.randomBelow(100) < 20 && unit.state == 0) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else if (RandomUtil.randomBelow(100) < 50 && unit.state == 0) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }

                if (unit.hp < unit.maxHp * 30 / 100) {
                    unit.setFlag(true);
                    return;
                }
                break;
            // As with type 5, the first turn spends phase 0 on action 0. After that the flag is
            // set whenever health is below 80%.
            case 8:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (RandomUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 80 / 100) {
                    unit.setFlag(true);
                    return;
                }
                break;
            // Type 9 returns whether or not the 30% flag roll succeeds. The roll does not depend
            // on health.
            case 9:
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (RandomUtil.randomBelow(100) < 30) {
                        if (isSoleIdleInRow(activeIndex)) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (RandomUtil.randomBelow(100) < 30) {
                    unit.setFlag(true);
                }
                return;
            // Phase goes to 1 the first time health drops below 40%. That turn is a guaranteed
            // action 0, and later turns fall back to the 20% roll.
            case 10:
            case 47:
                if (unit.hp < unit.maxHp * 70 / 100) {
                    if (unit.hp < unit.maxHp * 40 / 100 && unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                    } else if (RandomUtil.randomBelow(100) < 20) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                return;
            // The phase opening here is tied to health. It fires on the first turn below 90%, not
            // on the very first turn.
            case 11:
                if (unit.hp < unit.maxHp * 90 / 100 && unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 60 / 100) {
                    if (RandomUtil.randomBelow(100) < 40) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                // The flag chance below 30% health (65%) is lower than the chance between 30% and
                // 60% (80%). This ordering belongs to the script as written.
                if (unit.hp < unit.maxHp * 60 / 100) {
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (RandomUtil.randomBelow(100) < 65) {
                            unit.setFlag(true);
                        }
                    } else {
                        if (RandomUtil.randomBelow(100) < 80) {
                            unit.setFlag(true);
                        }
                    }
                } else {
                    if (RandomUtil.randomBelow(100) < 50) {
                        unit.setFlag(true);
                    }
                }
                return;
            case 12:
                if (RandomUtil.randomBelow(100) < 30) {
                    beginAction(0);
                } else {
                    executeAttack();
                }
                if (RandomUtil.randomBelow(100) < 50) {
                    unit.setFlag(true);
                    return;
                }
                break;
            case 13:
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (RandomUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                // Below 70% health the flag is certain. Between 70% and 90% it is a 50% roll, and
                // at 90% or above it is not set.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.hp < unit.maxHp * 70 / 100) {
                        unit.setFlag(true);
                        return;
                    } else if (RandomUtil.randomBelow(100) < 50) {
                        unit.setFlag(true);
                        return;
                    }
                }
                break;
            // Below half health one roll splits the outcome: 0–19 gives action 0, 20–39 gives
            // action 1, and 40–99 attacks, so 20/20/60.
            case 14:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.hp < unit.maxHp * 50 / 100) {
                        int random4 = RandomUtil.randomBelow(100);
                        if (random4 < 20) {
                            beginAction(0);
                        } else if (random4 < 40) {
                            beginAction(1);
                        } else {
                            executeAttack();
                        }
                    } else {
                        if (RandomUtil.randomBelow(100) < 30) {
                            beginAction(1);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (RandomUtil.randomBelow(100) < 50) {
                        unit.setFlag(true);
                        return;
                    }
                }
                break;
            // Each phase step fires once as its health band is first reached: phase 0→1 below 80%,
            // and 1→2 below 30%. Type 15 sets the flag after every move that falls through to the
            // end.
            case 15:
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 1) {
                            unit.phase = 2;
                            beginAction(0);
                            return;
                        }
                        if (RandomUtil.randomBelow(100) < 40) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else {
                        if (RandomUtil.randomBelow(100) < 20) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                // This point is reached only when no phase step returned early. Turns spent on a
                // phase step leave the flag unchanged.
                unit.setFlag(true);
                return;
            // Below 30% health the split is 20/40/40 across action 0, action 1 and attack. Between
            // 30% and 50% it is 10/20/70. Type 16 never sets the flag.
            case 16:
                if (unit.hp < unit.maxHp * 50 / 100) {
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        int random7 = RandomUtil.randomBelow(100);
                        if (random7 < 20) {
                            beginAction(0);
                        } else if (random7 < 60) {
                            beginAction(1);
                        } else {
                            executeAttack();
                        }
                    } else {
                        int random8 = RandomUtil.randomBelow(100);
                        if (random8 < 10) {
                            beginAction(0);
                        } else if (random8 < 30) {
                            beginAction(1);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                break;
            // Type 17 has a four-step phase ladder, 0 through 4. Only one step can advance per
            // turn. If health drops past several bands at once, the remaining steps play out on
            // the following turns before any random move.
            case 17:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    if (unit.phase == 1) {
                        unit.phase = 2;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 2) {
                            unit.phase = 3;
                            beginAction(1);
                            return;
                        }
                        // The 3→4 step, with action 2, happens only below 10% health. Between 10%
                        // and 30% at phase 3 the unit just attacks.
                        if (unit.hp < unit.maxHp * 10 / 100) {
                            if (unit.phase == 3) {
                                unit.phase = 4;
                                beginAction(2);
                                return;
                            }
                            executeAttack();
                        } else {
                            executeAttack();
                        }
                    } else {
                        // The value 0–9 gives action 2, 10–49 gives action 0 (two branches with
                        // the same result, 40% in total), and 50–99 attacks.
                        int random11 = RandomUtil.randomBelow(100);
                        if (random11 < 10) {
                            beginAction(2);
                        } else if (random11 < 30) {
                            beginAction(0);
                        } else if (random11 < 50) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    if (RandomUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    if (RandomUtil.randomBelow(100) < 50) {
                        unit.setFlag(true);
                        return;
                    }
                }
                break;
            // stage is an instance field shared by all units on this screen. Type 18 advances it
            // from 60 to 61 with action 2 once. Type 19 then looks for 61, so the two scripts run
            // in that order across turns.
            case 18:
                if (stage == 60) {
                    stage = 61;
                    beginAction(2);
                    return;
                }

                // Phase steps come before the random move: 0→1 below 90%, 1→2 below 50%, and 2→3
                // below 10%. A turn with no step due falls through to the 40% roll for action 0.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 50 / 100) {
                        if (unit.phase == 1) {
                            unit.phase = 2;
                            beginAction(1);
                            return;
                        }
                        if (unit.hp < unit.maxHp * 10 / 100) {
                            if (unit.phase == 2) {
                                unit.phase = 3;
                                beginAction(1);
                                return;
                            }
                        }
                    }
                    if (RandomUtil.randomBelow(100) < 40) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                // The flag chance rises as health falls: 20% at 90% or above, then 40%, 60% and
                // 80% in the lower bands.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.hp < unit.maxHp * 70 / 100) {
                        if (unit.hp < unit.maxHp * 30 / 100) {
                            if (RandomUtil.randomBelow(100) < 80) {
                                unit.setFlag(true);
                                return;
                            }
                        } else if (RandomUtil.randomBelow(100) < 60) {
                            unit.setFlag(true);
                            return;
                        }
                    } else if (RandomUtil.randomBelow(100) < 40) {
                        unit.setFlag(true);
                        return;
                    }
                } else if (RandomUtil.randomBelow(100) < 20) {
                    unit.setFlag(true);
                    return;
                }
                break;
            // This step fires only once type 18 has set stage to 61. It moves stage on to 62, so
            // it also runs only once.
            case 19:
                if (stage == 61) {
                    stage = 62;
                    beginAction(2);
                    return;
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 0) {
                            unit.phase = 1;
                            beginAction(0);
                            return;
                        }
                        int random14 = RandomUtil.randomBelow(100);
                        if (random14 < 20) {
                            beginAction(1);
                        } else if (random14 < 50) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else {
                        int random15 = RandomUtil.randomBelow(100);
                        if (random15 < 40) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                // At 90% health or above the flag is certain. Below that it is a 50% roll.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (RandomUtil.randomBelow(100) < 50) {
                        unit.setFlag(true);
                        return;
                    }
                    break;
                } else {
                    unit.setFlag(true);
                    return;
                }
            // Types 20 and 21 have the same script: a 50/50 choice with no flag.
            case 20:
                if (RandomUtil.randomBelow(100) < 50) {
                    beginAction(0);
                } else {
                    executeAttack();
                }
                return;
            case 21:
                if (RandomUtil.randomBelow(100) < 50) {
                    beginAction(0);
                } else {
                    executeAttack();
                }
                return;
            case 22:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (RandomUtil.randomBelow(100) < 40) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                // Type 22 sets the flag every time at 90% health or above. Below that it uses a
                // 50% roll, so the flag becomes less likely as health drops.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (RandomUtil.randomBelow(100) < 50) {
                        unit.setFlag(true);
                    }
                } else {
                    unit.setFlag(true);
                }
                return;
            // Type 23 steps phase 0→1 below 80% (action 0), 1→2 below 30% (action 1), and 2→3
            // below 10% (action 1). Any turn without a due step uses a random action 0, at 20% or
            // 40% depending on the band.
            case 23:
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 60 / 100) {
                        if (unit.hp < unit.maxHp * 30 / 100) {
                            if (unit.phase == 1) {
                                unit.phase = 2;
                                beginAction(1);
                                return;
                            }
                            if (unit.hp < unit.maxHp * 10 / 100) {
                                if (unit.phase == 2) {
                                    unit.phase = 3;
                                    beginAction(1);
                                    return;
                                }
                                if (RandomUtil.randomBelow(100) < 40) {
                                    beginAction(0);
                                } else {
                                    executeAttack();
                                }
                            } else {
                                if (RandomUtil.randomBelow(100) < 40) {
                                    beginAction(0);
                                } else {
                                    executeAttack();
                                }
                            }
                        } else {
                            if (RandomUtil.randomBelow(100) < 40) {
                                beginAction(0);
                            } else {
                                executeAttack();
                            }
                        }
                    } else {
                        if (RandomUtil.randomBelow(100) < 20) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                // The flag is certain below 30% health and a 50% roll between 30% and 60%.
                if (unit.hp < unit.maxHp * 60 / 100) {
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        unit.setFlag(true);
                        return;
                    } else {
                        if (RandomUtil.randomBelow(100) < 50) {
                            unit.setFlag(true);
                            return;
                        }
                    }
                }
                break;

            case 24:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                // In the 20% branch, isSoleIdleInRow chooses between action 1 and action 0. The
                // action is always taken, only which one differs.
                if (unit.hp < unit.maxHp * 30 / 100) {
                    int random20 = RandomUtil.randomBelow(100);
                    if (random20 < 20) {
                        if (isSoleIdleInRow(activeIndex)) {
                            beginAction(1);
                        } else {
                            beginAction(0);
                        }
                    } else if (random20 < 40) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    if (RandomUtil.randomBelow(100) < 40) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                }
                if (unit.hp < unit.maxHp * 30 / 100) {
                    unit.setFlag(true);
                    return;
                }
                if (RandomUtil.randomBelow(100) < 80) {
                    unit.setFlag(true);
                    return;
                }
                break;
            // stock decides the move here rather than a roll. Any positive stock attacks; zero or
            // below takes action 0.
            case 25:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.stock > 0) {
                    executeAttack();
                } else {
                    beginAction(0);
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    unit.setFlag(true);
                    return;
                }
                if (RandomUtil.randomBelow(100) < 50) {
                    unit.setFlag(true);
                    return;
                }
                break;
            case 26:
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (RandomUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                // The flag chance falls as health drops: certain at 80% or above, then 60%, 40%,
                // and 20% below a fifth of maxHp.
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.hp < unit.maxHp * 40 / 100) {
                        if (unit.hp < unit.maxHp * 20 / 100) {
                            if (RandomUtil.randomBelow(100) < 20) {
                                unit.setFlag(true);
                                return;
                            }
                        } else {
                            if (RandomUtil.randomBelow(100) < 40) {
                                unit.setFlag(true);
                                return;
                            }
                        }
                    } else {
                        if (RandomUtil.randomBelow(100) < 60) {
                            unit.setFlag(true);
                        }
                    }
                } else {
                    unit.setFlag(true);
                }

                return;
            // Type 27 opens with action 1. The next steps need health below 80% and then below
            // 60%, one step per turn.
            case 27:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(1);
                    return;
                }
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.phase == 1) {
                        unit.phase = 2;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 60 / 100) {
                        if (unit.phase == 2) {
                            unit.phase = 3;
                            beginAction(1);
                            return;
                        }
                    }
                    if (RandomUtil.randomBelow(100) < 60) {
                        beginAction(1);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                // The flag is certain at 40% health or above, and a 70% roll below it.
                if (unit.hp < unit.maxHp * 40 / 100) {
                    if (RandomUtil.randomBelow(100) < 70) {
                        unit.setFlag(true);
                    }
                } else {
                    unit.setFlag(true);
                }
                return;
            case 28:
                // A low-health roll value of 0–19 gives action 1, 20–49 gives action 0, and 50–99
                // attacks.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 1) {
                            unit.phase = 2;
                            beginAction(1);
                            return;
                        }
                        int random21 = RandomUtil.randomBelow(100);
                        if (random21 < 20) {
                            beginAction(1);
                        } else if (random21 < 50) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else {
                        int random22 = RandomUtil.randomBelow(100);
                        if (random22 < 30) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (RandomUtil.randomBelow(100) < 50) {
                        unit.setFlag(true);
                    }
                } else {
                    if (RandomUtil.randomBelow(100) < 30) {
                        unit.setFlag(true);
                    }
                }
                break;
            // Phases 0 and 1 do not depend on health. The first two turns are always action 0 and
            // then action 1. Health-based steps follow at 50%, 30% and 10%.
            case 29:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.phase == 1) {
                    unit.phase = 2;
                    beginAction(1);
                    return;
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    if (unit.phase == 2) {
                        unit.phase = 3;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 3) {
                            unit.phase = 4;
                            beginAction(0);
                            return;
                        }
                        if (unit.hp < unit.maxHp * 10 / 100) {
                            if (unit.phase == 4) {
                                unit.phase = 5;
                                beginAction(0);
                                return;
                            }
                        }
                    }
                    if (RandomUtil.randomBelow(100) < 30) {
                        beginAction(1);
                    } else {
                        executeAttack();
                    }
                } else {
                    if (RandomUtil.randomBelow(100) < 30) {
                        beginAction(1);
                    } else {
                        executeAttack();
                    }
                }
                // Below 60% health the method returns after the 40% flag roll. Above it, the break
                // ends the switch with the same effect.
                if (unit.hp < unit.maxHp * 60 / 100) {
                    if (RandomUtil.randomBelow(100) < 40) {
                        unit.setFlag(true);
                    }
                    return;
                }
                break;
            // Types 30 to 33 ignore health and phase. Each one splits a single roll 30/30/40
            // between two actions and an attack.
            case 30: {
                int random23 = RandomUtil.randomBelow(100);
                if (random23 < 30) {
                    beginAction(2);
                } else if (random23 < 60) {
                    beginAction(3);
                } else {
                    executeAttack();
                }
                return;
            }
            case 31: {
                int random24 = RandomUtil.randomBelow(100);
                if (random24 < 30) {
                    beginAction(0);
                } else if (random24 < 60) {
                    beginAction(4);
                } else {
                    executeAttack();
                }
                return;
            }
            case 32: {
                int random25 = RandomUtil.randomBelow(100);
                if (random25 < 30) {
                    beginAction(2);
                } else if (random25 < 60) {
                    beginAction(1);
                } else {
                    executeAttack();
                }
                return;
            }
            case 33: {
                int random26 = RandomUtil.randomBelow(100);
                if (random26 < 30) {
                    beginAction(0);
                } else if (random26 < 60) {
                    // When the row check fails, the middle band attacks, which makes the overall
                    // split 30/0/70.
                    if (isSoleIdleInRow(activeIndex)) {
                        beginAction(1);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                return;
            }
            // At 90% health or above type 34 always takes action 0. Below that it walks five
            // one-shot steps at 90/70/50/30/10% and otherwise attacks.
            case 34:
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 70 / 100) {
                        if (unit.phase == 1) {
                            unit.phase = 2;
                            beginAction(0);
                            return;
                        }
                        if (unit.hp < unit.maxHp * 50 / 100) {
                            if (unit.phase == 2) {
                                unit.phase = 3;
                                beginAction(0);
                                return;
                            }
                            if (unit.hp < unit.maxHp * 30 / 100) {
                                if (unit.phase == 3) {
                                    unit.phase = 4;
                                    beginAction(0);
                                    return;
                                }
                                if (unit.hp < unit.maxHp * 10 / 100) {
                                    if (unit.phase == 4) {
                                        unit.phase = 5;
                                        beginAction(0);
                                        return;
                                    }
                                    executeAttack();
                                } else {
                                    executeAttack();
                                }
                            } else {
                                executeAttack();
                            }
                        } else {
                            executeAttack();
                        }
                    } else {
                        executeAttack();
                    }
                } else {
                    beginAction(0);
                }
                return;
            case 35:
                // Two one-shot steps apply, at 50% and at 10%. Between them the unit always
                // attacks, and the flag chance falls from certain to 70%, 30% and then 10%. Below
                // 10% the flag is not set.
                if (unit.hp < unit.maxHp * 50 / 100 && unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 10 / 100 && unit.phase == 1) {
                    unit.phase = 2;
                    beginAction(0);
                    return;
                }
                executeAttack();
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.hp < unit.maxHp * 70 / 100) {
                        if (unit.hp < unit.maxHp * 30 / 100) {
                            if (unit.hp >= unit.maxHp * 10 / 100) {
                                if (RandomUtil.randomBelow(100) < 10) {
                                    unit.setFlag(true);
                                    return;
                                }
                            }
                        } else if (RandomUtil.randomBelow(100) < 30) {
                            unit.setFlag(true);
                            return;
                        }
                    } else if (RandomUtil.randomBelow(100) < 70) {
                        unit.setFlag(true);
                        return;
                    }
                } else {
                    unit.setFlag(true);
                    return;
                }
                break;
            // Six phase steps use actions in the order 1,1,2,0,2,1. Each band has its own random
            // split between that band's action and an attack.
            case 36:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(1);
                    return;
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 1) {
                        unit.phase = 2;
                        beginAction(1);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 70 / 100) {
                        if (unit.phase == 2) {
                            unit.phase = 3;
                            beginAction(2);
                            return;
                        }
                        if (unit.hp < unit.maxHp * 50 / 100) {
                            if (unit.phase == 3) {
                                unit.phase = 4;
                                beginAction(0);
                                return;
                            }
                            if (unit.hp < unit.maxHp * 30 / 100) {
                                if (unit.phase == 4) {
                                    unit.phase = 5;
                                    beginAction(2);
                                    return;
                                }
                                if (unit.hp < unit.maxHp * 10 / 100) {
                                    if (unit.phase == 5) {
                                        unit.phase = 6;
                                        beginAction(1);
                                        return;
                                    }
                                    if (RandomUtil.randomBelow(100) < 30) {
                                        beginAction(1);
                                        return;
                                    } else {
                                        executeAttack();
                                        return;
                                    }
                                }
                                if (RandomUtil.randomBelow(100) < 70) {
                                    beginAction(2);
                                    return;
                                } else {
                                    executeAttack();
                                    return;
                                }
                            }
                            if (RandomUtil.randomBelow(100) < 30) {
                                beginAction(0);
                                return;
                            } else {
                                executeAttack();
                                return;
                            }
                        }
                        if (RandomUtil.randomBelow(100) < 70) {
                            beginAction(2);
                            return;
                        } else {
                            executeAttack();
                            return;
                        }
                    }
                    if (RandomUtil.randomBelow(100) < 30) {
                        beginAction(1);
                        return;
                    } else {
                        executeAttack();
                        return;
                    }
                }
                if (RandomUtil.randomBelow(100) < 30) {
                    beginAction(0);
                    return;
                } else {
                    executeAttack();
                    return;
                }
            case 37:
                beginAction(0);
                return;
            case 38:
                executeAttack();
                return;
            // This step runs only when stage is 71. Moving to 72 keeps it to one run, and
            // setAmount(100) follows action 2 on that same turn.
            case 43:
                if (stage == 71) {
                    stage = 72;
                    beginAction(2);
                    unit.setAmount(100);
                    return;
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 0) {
                            unit.phase = 1;
                            beginAction(0);
                            return;
                        }
                        int random38 = RandomUtil.randomBelow(100);
                        if (random38 < 20) {
                            beginAction(1);
                        } else if (random38 < 50) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else {
                        int random39 = RandomUtil.randomBelow(100);
                        if (random39 < 40) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                // At 90% health or above the flag is certain. Below that it is a 50% roll.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (RandomUtil.randomBelow(100) < 50) {
                        unit.setFlag(true);
                    }
                } else {
                    unit.setFlag(true);
                    return;
                }
                break;
            // Any type without its own case lands here and never sets the flag.
            default:
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (RandomUtil.randomBelow(50) < 100) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                return;
        }
    }

}
