// Stand-in for the runtime library of the HMI device (renvimex.js), which runs the generated
// scripts there and is not part of this project. RenvimexJS appends it after the script prelude.
// The prelude only assigns its globals (__projectID, __tables, __tablesNew, __connectionsTypes,
// __alarmMessages, __alarmArea, __alarmDevice, __alarmSeverity, __datalogs, __aggregatedDlgs,
// __renviMexConfig) and calls nothing in the runtime, so this stand-in defines nothing.
