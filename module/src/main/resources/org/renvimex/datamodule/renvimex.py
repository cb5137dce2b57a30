# Stand-in for the runtime library of the HMI device (renvimex.py), which runs the generated
# scripts there and is not part of this project. RenvimexJS (Python mode) and RenvimexPython append
# it after the generated module. That code only assigns globals and defines functions; it calls
# nothing in the runtime, so this stand-in defines nothing.
